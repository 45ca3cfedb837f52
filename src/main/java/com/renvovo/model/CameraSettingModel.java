/*
 * Plain pairing of an int drawable value with a settingParameter string, set by the constructor or
 * later by setters; it has no Gson annotations and is not Serializable.
 */
package com.renvovo.model;

public class CameraSettingModel {

    private int drawable;
    private String settingParameter;

    public int getDrawable() {
        return drawable;
    }
    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
    public String getSettingParameter() {
        return settingParameter;
    }
    public void setSettingParameter(String settingParameter) {
        this.settingParameter = settingParameter;
    }

    public CameraSettingModel(int drawable, String settingParameter) {
        this.drawable = drawable;
        this.settingParameter = settingParameter;
    }
}
