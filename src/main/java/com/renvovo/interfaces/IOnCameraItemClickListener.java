package com.renvovo.interfaces;

/**
 * Detail opens by camera id and name; recordings open by camera id.
 */
public interface IOnCameraItemClickListener {

    public void onCameraDetailCallback(String cameraId, String cameraName);

    public void onViewRecordingClick(String cameraId);

    void onSearchList();

    void onSearchEmptyList();
}
