/*
 * Holds one camera's preview and configuration details, with each field tied to a JSON key through
 * @SerializedName for Gson. The fields cover stream path and name, status and site details,
 * recording settings, three URI strings, a nested StreamUrls and a nested CameraSettings. Being
 * Serializable, the object and its nested parts can be written out with Java serialization.
 */
package com.renvovo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CameraPreview implements Serializable {
    @SerializedName("WSPath")
    private String WSPath;
    @SerializedName("StreamName")
    private String StreamName;
    @SerializedName("CameraPermission")
    private String CameraPermission;

    public String getWSPath() {
        return WSPath;
    }

    public void setWSPath(String WSPath) {
        this.WSPath = WSPath;
    }

    public String getStreamName() {
        return StreamName;
    }

    public void setStreamName(String streamName) {
        StreamName = streamName;
    }

    @SerializedName("CameraStatus")
    private String CameraStatus;
    @SerializedName("Farmware")
    private String Farmware;

    public String getCameraStatus() {
        return CameraStatus;
    }

    public void setCameraStatus(String cameraStatus) {
        CameraStatus = cameraStatus;
    }

    public String getSiteName() {
        return SiteName;
    }

    public void setSiteName(String siteName) {
        SiteName = siteName;
    }

    public String getFarmware() {
        return Farmware;
    }

    public void setFarmware(String farmware) {
        Farmware = farmware;
    }

    public String getRecordingMode() {
        return RecordingMode;
    }

    public void setRecordingMode(String recordingMode) {
        RecordingMode = recordingMode;
    }

    public String getRecordingType() {
        return RecordingType;
    }

    public void setRecordingType(String recordingType) {
        RecordingType = recordingType;
    }

    public String getReocrdResolution() {
        return ReocrdResolution;
    }

    public void setReocrdResolution(String reocrdResolution) {
        ReocrdResolution = reocrdResolution;
    }

    @SerializedName("SiteName")
    private String SiteName;
    @SerializedName("RecordingMode")
    private String RecordingMode;
    @SerializedName("RecordingType")
    private String RecordingType;
    /**
     * Gson fills this only from the key spelled ReocrdResolution; a key spelled any other way
     * leaves it null.
     */
    @SerializedName("ReocrdResolution")
    private String ReocrdResolution;
    /**
     * This is a primitive, so a response without this key leaves it false rather than null. Its
     * getter is named get rather than is.
     */
    @SerializedName("PinToQuickView")
    private boolean PinToQuickView;

    public boolean getPinToQuickView() {
        return PinToQuickView;
    }

    public void setPinToQuickView(boolean pinToQuickView) {
        PinToQuickView = pinToQuickView;
    }

    /**
     * Each of these three keys maps to a single String value, not a list.
     */
    @SerializedName("rtspUris")
    private String rtspUris;
    @SerializedName("rtmpUris")
    private String rtmpUris;
    @SerializedName("rtmpsUris")
    private String rtmpsUris;
    /**
     * For a CameraPreview that holds a non-null streamUrls to serialize, StreamUrls must also be
     * Serializable; otherwise writing it throws NotSerializableException.
     */
    @SerializedName("StreamUrls")
    private StreamUrls streamUrls;

    public String getRtspUris() {
        return rtspUris;
    }

    public void setRtspUris(String rtspUris) {
        this.rtspUris = rtspUris;
    }

    public String getRtmpUris() {
        return rtmpUris;
    }

    public void setRtmpUris(String rtmpUris) {
        this.rtmpUris = rtmpUris;
    }

    public String getRtmpsUris() {
        return rtmpsUris;
    }

    public void setRtmpsUris(String rtmpsUris) {
        this.rtmpsUris = rtmpsUris;
    }

    public StreamUrls getStreamUrls() {
        return streamUrls;
    }

    public void setStreamUrls(StreamUrls streamUrls) {
        this.streamUrls = streamUrls;
    }

    public CameraSettings getCameraSettings() {
        return cameraSettings;
    }

    public void setCameraSettings(CameraSettings cameraSettings) {
        this.cameraSettings = cameraSettings;
    }

    /**
     * This field is filled from the JSON key CamSettings, not CameraSettings. The CameraSettings
     * type is itself Serializable and Cloneable.
     */
    @SerializedName("CamSettings")
    private CameraSettings cameraSettings;

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String timeZone) {
        TimeZone = timeZone;
    }

    /**
     * Kept as the raw response string; nothing here parses it into a time zone object.
     */
    @SerializedName("TimeZone")
    private String TimeZone;

    public String getCameraPermission() {
        return CameraPermission;
    }

    public void setCameraPermission(String cameraPermission) {
        CameraPermission = cameraPermission;
    }
}
