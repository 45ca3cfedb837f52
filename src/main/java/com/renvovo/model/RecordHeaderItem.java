/*
 * List entry standing for a date header; it keeps the given date string and reports TYPE_HEADER as
 * its type.
 */
package com.renvovo.model;

import android.support.annotation.NonNull;

public class RecordHeaderItem extends RecordingListItemType {

    @NonNull
    private String date;

    public RecordHeaderItem(@NonNull String date) {
        this.date = date;
    }

    @NonNull
    public String getDate() {
        return date;
    }

    // 0 marks a date header row
    @Override
    public int getType() {
        return TYPE_HEADER;
    }

}
