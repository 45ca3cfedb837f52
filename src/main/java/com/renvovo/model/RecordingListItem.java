/*
 * Holds one recording entry from the JSON response, mapped by Gson from the key named in each
 * @SerializedName annotation, with a plain getter and setter for every field. The list calls in
 * APIInterface return lists of these objects, and the class is Serializable so an instance can be
 * written with Java serialization. Besides the server fields it carries timeString, which has no
 * annotation: Gson reads it only from a key spelled exactly timeString, and otherwise it is left
 * for callers to set.
 */
package com.renvovo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecordingListItem implements Serializable {

    @SerializedName("RecordingId")
    private String RecordingId;
    @SerializedName("CameraId")
    private String CameraId;
    @SerializedName("RecordingPathId")
    private String RecordingPathId;
    @SerializedName("RecordingStartDateTime")
    private long RecordingStartDateTime;
    @SerializedName("RecordingEndDateTime")
    private long RecordingEndDateTime;
    /**
     * Unlike the other keys this one starts lowercase, and Gson matches names case-sensitively, so
     * the JSON key must be spelled recordingDuration exactly. It is stored as text and is not
     * derived from the start and end times.
     */
    @SerializedName("recordingDuration")
    private String recordingDuration;
    @SerializedName("RecordingEventType")
    private String RecordingEventType;
    @SerializedName("ThumbnailImage")
    private String ThumbnailImage;
    @SerializedName("SiteName")
    private String SiteName;
    @SerializedName("SiteId")
    private int SiteId;
    @SerializedName("Location")
    private String Location;
    /**
     * Gson reads this from IsLocked, while the accessors are named isLocked and setLocked, so
     * bean-style tools see a property called locked.
     */
    @SerializedName("IsLocked")
    private boolean IsLocked;
    @SerializedName("IsMarkedForDeletion")
    private boolean IsMarkedForDeletion;
    @SerializedName("CameraName")
    private String CameraName;
    @SerializedName("CameraKey")
    private String CameraKey;
    @SerializedName("CameraTimeZone")
    private String CameraTimeZone;
    @SerializedName("Permission")
    private String Permission;

    /**
     * Stays null until setTimeString is called, unless the JSON happens to carry a timeString key.
     */
    private String timeString;

    public String getCameraTimeZone() {
        return CameraTimeZone;
    }

    public void setCameraTimeZone(String cameraTimeZone) {
        CameraTimeZone = cameraTimeZone;
    }

    public String getPermission() {
        return Permission;
    }

    public void setPermission(String permission) {
        Permission = permission;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public String getCameraName() {
        return CameraName;
    }

    public void setCameraName(String cameraName) {
        CameraName = cameraName;
    }

    public String getCameraKey() {
        return CameraKey;
    }

    public void setCameraKey(String cameraKey) {
        CameraKey = cameraKey;
    }

    public String getRecordingPathId() {
        return RecordingPathId;
    }

    public void setRecordingPathId(String recordingPathId) {
        RecordingPathId = recordingPathId;
    }

    public String getRecordingDuration() {
        return recordingDuration;
    }

    public void setRecordingDuration(String recordingDuration) {
        this.recordingDuration = recordingDuration;
    }

    public String getThumbnailImage() {
        return ThumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        ThumbnailImage = thumbnailImage;
    }

    /**
     * Returns the value parsed from IsLocked, or false when that key was absent from the response.
     */
    public boolean isLocked() {
        return IsLocked;
    }

    public void setLocked(boolean locked) {
        IsLocked = locked;
    }

    public boolean isMarkedForDeletion() {
        return IsMarkedForDeletion;
    }

    public void setMarkedForDeletion(boolean markedForDeletion) {
        IsMarkedForDeletion = markedForDeletion;
    }

    public long getRecordingStartDateTime() {
        return RecordingStartDateTime;
    }

    public void setRecordingStartDateTime(long recordingStartDateTime) {
        RecordingStartDateTime = recordingStartDateTime;
    }

    public long getRecordingEndDateTime() {
        return RecordingEndDateTime;
    }

    public void setRecordingEndDateTime(long recordingEndDateTime) {
        RecordingEndDateTime = recordingEndDateTime;
    }

    public String getRecordingEventType() {
        return RecordingEventType;
    }

    public void setRecordingEventType(String recordingEventType) {
        RecordingEventType = recordingEventType;
    }

    public String getSiteName() {
        return SiteName;
    }

    public void setSiteName(String siteName) {
        SiteName = siteName;
    }

    public int getSiteId() {
        return SiteId;
    }

    public void setSiteId(int siteId) {
        SiteId = siteId;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getCameraId() {
        return CameraId;
    }

    public void setCameraId(String cameraId) {
        CameraId = cameraId;
    }

    public String getRecordingId() {
        return RecordingId;
    }

    public void setRecordingId(String recordingId) {
        RecordingId = recordingId;
    }

}
