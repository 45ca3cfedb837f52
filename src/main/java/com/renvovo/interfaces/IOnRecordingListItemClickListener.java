/*
 * Recording-row callbacks: lock and delete pass an index, a click passes the RecordingListItem,
 * plus multi-select and search states.
 */
package com.renvovo.interfaces;

import com.renvovo.model.RecordingListItem;

public interface IOnRecordingListItemClickListener {

    void onItemLockClick(int position);

    void onItemDeleteClick(int position);

    void onItemClick(RecordingListItem recordingItem);

    void onMultiSelect(boolean isMultiSelectOn);

    void onSearchList();

    void onSearchEmptyList();
}
