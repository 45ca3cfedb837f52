/*
 * Describes one camera inside a site's CameraList. Gson fills it from the annotated keys, or code
 * builds it directly through the eight-argument constructor, and each field has a getter and
 * setter. There is no no-argument constructor, so code creating one must pass every value in the
 * constructor's order. SiteListDataModel holds a list of these.
 */
package com.renvovo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SiteListCameraListItemModel implements Serializable {
    @SerializedName("CameraId")
    private String CameraId;
    @SerializedName("Name")
    private String Name;
    @SerializedName("CameraState")
    private String CameraState;
    @SerializedName("ThumbnailImage")
    private String ThumbnailImage;
    /**
     * Boolean flag read from IsPinToQuickView; an absent key leaves it false.
     */
    @SerializedName("IsPinToQuickView")
    private boolean IsPinToQuickView;
    /**
     * Stored as a raw long with no conversion in this class; TimeZone is kept beside it as a
     * separate string.
     */
    @SerializedName("LastRecordingStartTime")
    private long LastRecordingStartTime;
    @SerializedName("TimeZone")
    private String TimeZone;
    @SerializedName("CameraPermission")
    private String CameraPermission;

    public String getCameraId() {
        return CameraId;
    }

    public void setCameraId(String cameraId) {
        CameraId = cameraId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCameraState() {
        return CameraState;
    }

    public void setCameraState(String cameraState) {
        CameraState = cameraState;
    }

    public String getThumbnailImage() {
        return ThumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        ThumbnailImage = thumbnailImage;
    }

    public boolean isPinToQuickView() {
        return IsPinToQuickView;
    }

    public void setPinToQuickView(boolean pinToQuickView) {
        IsPinToQuickView = pinToQuickView;
    }

    public long getLastRecordingStartTime() {
        return LastRecordingStartTime;
    }

    public void setLastRecordingStartTime(long lastRecordingStartTime) {
        LastRecordingStartTime = lastRecordingStartTime;
    }

    /**
     * Arguments follow the field order, with timeZone and cameraPermission last. Six of the eight
     * parameters are Strings, so swapping two of them still compiles but stores values in the
     * wrong fields.
     */
    public SiteListCameraListItemModel(String cameraId, String name, String cameraState, String thumbnailImage, boolean isPinToQuickView, long lastRecordingStartTime, String timeZone, String cameraPermission) {
        CameraId = cameraId;
        Name = name;
        CameraState = cameraState;
        ThumbnailImage = thumbnailImage;
        IsPinToQuickView = isPinToQuickView;
        LastRecordingStartTime = lastRecordingStartTime;
        TimeZone = timeZone;
        CameraPermission = cameraPermission;
    }

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String timeZone) {
        TimeZone = timeZone;
    }

    public String getCameraPermission() {
        return CameraPermission;
    }

    public void setCameraPermission(String cameraPermission) {
        CameraPermission = cameraPermission;
    }

}
