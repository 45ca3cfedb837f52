/*
 * Base for list rows reporting header (0) or record (1) type.
 */
package com.renvovo.model;

public abstract class RecordingListItemType {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_RECORD = 1;

    abstract public int getType();
}
