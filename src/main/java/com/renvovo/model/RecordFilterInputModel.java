/*
 * Holds the parameters of a recording list query as fields mapped to JSON keys by Gson. They cover
 * customer, site and camera ids, a date range, preset period flags, the motion recording type,
 * lock and unlock flags, paging, a search keyword, a user id, and ApiKey and JSessionId strings.
 * Setters only store what they receive: nothing here checks dates, keeps the flags exclusive or
 * validates paging, so callers must supply a consistent combination.
 */
package com.renvovo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecordFilterInputModel implements Serializable {
    /**
     * Int and boolean fields always hold a value, 0 or false when never set, so Gson writes them
     * every time. String fields left null are dropped under Gson's default settings.
     */
    @SerializedName("CustomerId")
    private int CustomerId;
    @SerializedName("SiteId")
    private int SiteId;
    @SerializedName("CameraId")
    private String CameraId;
    /**
     * Dates are plain strings in whatever format the caller supplies; nothing here parses them.
     */
    @SerializedName("StartDate")
    private String StartDate;
    @SerializedName("EndDate")
    private String EndDate;
    @SerializedName("FilterByToday")
    private boolean FilterByToday;
    @SerializedName("FilterByLastWeek")
    private boolean FilterByLastWeek;
    /**
     * This key is LastMonth, without the FilterBy prefix of the two keys above, so the JSON name
     * must be kept as is.
     */
    @SerializedName("LastMonth")
    private boolean LastMonth;
    @SerializedName("MotionRecordingType")
    private String MotionRecordingType;
    /**
     * Lock and unlock are separate flags; nothing ties them, so both may be true or both false.
     */
    @SerializedName("IsLock")
    private boolean IsLock;
    /**
     * PageNo and PageSize pass through as given with no bounds check; both are 0 when unset.
     */
    @SerializedName("PageNo")
    private int PageNo;
    @SerializedName("PageSize")
    private int PageSize;
    @SerializedName("ApiKey")
    private String ApiKey;
    @SerializedName("JSessionId")
    private String JSessionId;
    @SerializedName("SearchKeyword")
    private String SearchKeyword;
    @SerializedName("IsUnLock")
    private boolean IsUnLock;
    @SerializedName("UserId")
    private String UserId;

    public int getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    public int getSiteId() {
        return SiteId;
    }

    public void setSiteId(int siteId) {
        SiteId = siteId;
    }

    public String getCameraId() {
        return CameraId;
    }

    public void setCameraId(String cameraId) {
        CameraId = cameraId;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public boolean isFilterByToday() {
        return FilterByToday;
    }

    public void setFilterByToday(boolean filterByToday) {
        FilterByToday = filterByToday;
    }

    public boolean isFilterByLastWeek() {
        return FilterByLastWeek;
    }

    public void setFilterByLastWeek(boolean filterByLastWeek) {
        FilterByLastWeek = filterByLastWeek;
    }

    public boolean isLastMonth() {
        return LastMonth;
    }

    public void setLastMonth(boolean lastMonth) {
        LastMonth = lastMonth;
    }

    public String getMotionRecordingType() {
        return MotionRecordingType;
    }

    public void setMotionRecordingType(String motionRecordingType) {
        MotionRecordingType = motionRecordingType;
    }

    /**
     * Accessor names such as isLock and setLock differ from the field IsLock. Gson reads fields
     * directly, so renaming accessors does not change the JSON.
     */
    public boolean isLock() {
        return IsLock;
    }

    public void setLock(boolean lock) {
        IsLock = lock;
    }

    public int getPageNo() {
        return PageNo;
    }

    public void setPageNo(int pageNo) {
        PageNo = pageNo;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public String getApiKey() {
        return ApiKey;
    }

    public void setApiKey(String apiKey) {
        ApiKey = apiKey;
    }

    public String getJSessionId() {
        return JSessionId;
    }

    public void setJSessionId(String JSessionId) {
        this.JSessionId = JSessionId;
    }

    public String getSearchKeyword() {
        return SearchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        SearchKeyword = searchKeyword;
    }

    public boolean isUnLock() {
        return IsUnLock;
    }

    public void setUnLock(boolean unLock) {
        IsUnLock = unLock;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
