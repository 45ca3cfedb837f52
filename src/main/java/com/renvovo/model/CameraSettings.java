/*
 * Carries one camera's image and sensor settings, mapped by Gson from @SerializedName keys; the
 * fields are strings apart from two ints. equals and hashCode use the same set of fields, so two
 * instances match exactly when every one of those fields matches. clone makes a separate copy
 * through Object.clone. Because every field is a String or an int, changing the copy through its
 * setters leaves the original untouched, and equals between the two then shows whether any
 * compared field changed.
 */
package com.renvovo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class CameraSettings implements Serializable, Cloneable {
    @SerializedName("cameraId")
    private String cameraId;
    @SerializedName("wdr")
    private String wdr;
    @SerializedName("aeMode")
    private String aeMode;
    @SerializedName("hue")
    private String hue;
    @SerializedName("denoise")
    private String denoise;
    @SerializedName("sharpness")
    private String sharpness;
    @SerializedName("brightness")
    private String brightness;
    @SerializedName("contrast")
    private String contrast;
    @SerializedName("saturation")
    private String saturation;
    @SerializedName("DistortionCorrection")
    private String DistortionCorrection;
    @SerializedName("InfraredMode")
    private String InfraredMode;
    @SerializedName("InfraredValue")
    private String InfraredValue;
    /**
     * Orientation and icrSensitivity are primitives, so a missing JSON key leaves them at 0, while
     * a missing string key leaves null.
     */
    @SerializedName("Orientation")
    private int Orientation;
    @SerializedName("icrSensitivity")
    private int icrSensitivity;

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getWdr() {
        return wdr;
    }

    public void setWdr(String wdr) {
        this.wdr = wdr;
    }

    public String getAeMode() {
        return aeMode;
    }

    public void setAeMode(String aeMode) {
        this.aeMode = aeMode;
    }

    public String getHue() {
        return hue;
    }

    public void setHue(String hue) {
        this.hue = hue;
    }

    public String getDenoise() {
        return denoise;
    }

    public void setDenoise(String denoise) {
        this.denoise = denoise;
    }

    public String getSharpness() {
        return sharpness;
    }

    public void setSharpness(String sharpness) {
        this.sharpness = sharpness;
    }

    public String getBrightness() {
        return brightness;
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }

    public String getContrast() {
        return contrast;
    }

    public void setContrast(String contrast) {
        this.contrast = contrast;
    }

    public String getSaturation() {
        return saturation;
    }

    public void setSaturation(String saturation) {
        this.saturation = saturation;
    }

    public String getDistortionCorrection() {
        return DistortionCorrection;
    }

    public void setDistortionCorrection(String distortionCorrection) {
        DistortionCorrection = distortionCorrection;
    }

    public String getInfraredMode() {
        return InfraredMode;
    }

    public void setInfraredMode(String infraredMode) {
        InfraredMode = infraredMode;
    }

    public String getInfraredValue() {
        return InfraredValue;
    }

    public void setInfraredValue(String infraredValue) {
        InfraredValue = infraredValue;
    }

    public int getOrientation() {
        return Orientation;
    }

    public void setOrientation(int orientation) {
        Orientation = orientation;
    }

    public String getCameraName() {
        return CameraName;
    }

    public void setCameraName(String cameraName) {
        CameraName = cameraName;
    }

    /**
     * Declared late but mapped like the rest. It is left out of hashCode as well as equals, so two
     * settings that differ only in camera name are equal and hash alike.
     */
    @SerializedName("CameraName")
    private String CameraName;

    public int getIcrSensitivity() {
        return icrSensitivity;
    }

    public void setIcrSensitivity(int icrSensitivity) {
        this.icrSensitivity = icrSensitivity;
    }

    // CameraName is not part of equality
    @Override
    public boolean equals(Object o) {
        // The getClass check makes an instance of any subclass unequal to a CameraSettings even
        // when all fields match; null gives false.
        if (o == null || getClass() != o.getClass())
            return false;
        CameraSettings that = (CameraSettings) o;
        // Objects.equals treats two nulls as equal, so a field unset on both sides still matches.
        // The int fields are boxed and compared by value; for example, Orientation 3 against 3
        // gives true.
        return Objects.equals(cameraId, that.cameraId) &&
                Objects.equals(wdr, that.wdr) &&
                Objects.equals(aeMode, that.aeMode) &&
                Objects.equals(hue, that.hue) &&
                Objects.equals(denoise, that.denoise) &&
                Objects.equals(sharpness, that.sharpness) &&
                Objects.equals(brightness, that.brightness) &&
                Objects.equals(contrast, that.contrast) &&
                Objects.equals(saturation, that.saturation) &&
                Objects.equals(DistortionCorrection, that.DistortionCorrection) &&
                Objects.equals(InfraredMode, that.InfraredMode) &&
                Objects.equals(InfraredValue, that.InfraredValue) &&
                Objects.equals(Orientation, that.Orientation) &&
                Objects.equals(icrSensitivity, that.icrSensitivity);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, so equal objects get the same hash; null
        // fields count as 0 in the combined hash.
        return Objects.hash(cameraId, wdr, aeMode, hue, denoise, sharpness, brightness, contrast, saturation, DistortionCorrection, InfraredMode, InfraredValue, Orientation, icrSensitivity);
    }

    /**
     * Object.clone does not throw here because the class implements Cloneable. The result is a
     * CameraSettings, and callers cast it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
