/*
 * Groups the cameras of one site under its name, id and location, as returned in the list from
 * getSiteList. Gson fills the annotated fields and puts the CameraList array into
 * allItemsInSection. isPinToSiteList is a local flag that starts false.
 */
package com.renvovo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SiteListDataModel implements Serializable {
    @SerializedName("SiteName")
    private String SiteName;
    @SerializedName("SiteId")
    private int SiteId;
    @SerializedName("Location")
    private String Location;
    /**
     * Null if the response has no CameraList key. The setter accepts only an ArrayList, though the
     * getter returns the wider List type.
     */
    @SerializedName("CameraList")
    private List<SiteListCameraListItemModel> allItemsInSection;

    /**
     * Not annotated, so Gson would set it only from a key spelled isPinToSiteList; otherwise the
     * initialiser keeps it false.
     */
    private boolean isPinToSiteList = false;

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

    public List<SiteListCameraListItemModel> getAllItemsInSection() {
        return allItemsInSection;
    }

    public void setAllItemsInSection(ArrayList<SiteListCameraListItemModel> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }

    public boolean isPinToSiteList() {
        return isPinToSiteList;
    }

    public void setPinToSiteList(boolean pinToSiteList) {
        isPinToSiteList = pinToSiteList;
    }

}
