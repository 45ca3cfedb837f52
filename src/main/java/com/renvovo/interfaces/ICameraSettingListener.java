/*
 * Callback passing a CameraSettingModel and its int position to implementers.
 */
package com.renvovo.interfaces;

import com.renvovo.model.CameraSettingModel;

public interface ICameraSettingListener {
    public void onCameraSettingClick(CameraSettingModel settingModel, int position);
}
