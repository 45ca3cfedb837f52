/*
 * List entry that wraps one RecordingListItem with two per-row flags, lock marking and
 * multi-selection, and reports TYPE_RECORD as its type.
 */
package com.renvovo.model;

import android.support.annotation.NonNull;

public class RecordItem extends RecordingListItemType {

    @NonNull
    private RecordingListItem recordingListItem;
    /**
     * Both flags start false and change only through their setters. They live on this wrapper, not
     * on the wrapped record, so a new RecordItem for the same record starts unmarked.
     */
    private boolean isMarkedForLock = false;
    private boolean isMultiSelected = false;

    public RecordItem(@NonNull RecordingListItem recordingListItem) {
        this.recordingListItem = recordingListItem;
    }

    @NonNull
    public RecordingListItem getRecord() {
        return recordingListItem;
    }

    public boolean isMarkedForLock() {
        return isMarkedForLock;
    }

    public void setMarkedForLock(boolean isMarkedForLock) {
        this.isMarkedForLock = isMarkedForLock;
    }

    public boolean isMultiSelected() {
        return isMultiSelected;
    }

    public void setMultiSelected(boolean multiSelect) {
        this.isMultiSelected = multiSelect;
    }

    // 1 marks a recording row
    @Override
    public int getType() {
        return TYPE_RECORD;
    }
}
