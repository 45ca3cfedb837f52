/*
 * Carries the four stream address strings returned by getStreamUrls, mapped by Gson from JSON keys
 * spelled exactly like the fields. It holds no logic: each getter returns what was parsed or set,
 * and an absent key leaves its field null.
 */
package com.renvovo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StreamUrls implements Serializable {
    @SerializedName("rtmpPath")
    private String rtmpPath;
    @SerializedName("wsPath")
    private String wsPath;
    @SerializedName("wssPath")
    private String wssPath;
    @SerializedName("streamName")
    private String streamName;

    public String getRtmpPath() {
        return rtmpPath;
    }

    public void setRtmpPath(String rtmpPath) {
        this.rtmpPath = rtmpPath;
    }

    public String getWsPath() {
        return wsPath;
    }

    public void setWsPath(String wsPath) {
        this.wsPath = wsPath;
    }

    public String getWssPath() {
        return wssPath;
    }

    public void setWssPath(String wssPath) {
        this.wssPath = wssPath;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }
}
