package com.renvovo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Token response plus the user's profile. It is also stored as JSON under "userdetail", so the
 * same keys are written back by Gson. UserId is numeric text.
 */
public class LoginResponse implements Serializable {
    @SerializedName("access_token")
    private String access_token;
    @SerializedName("UserId")
    private String UserId;
    @SerializedName("Email")
    private String Email;
    @SerializedName("FirstName")
    private String FirstName;
    @SerializedName("LastName")
    private String LastName;
    @SerializedName("ProfileImage")
    private String ProfileImage;
    @SerializedName("ApiKey")
    private String ApiKey;
    @SerializedName("JSessionId")
    private String jSessionId;

    public String getAccess_token() {
        return access_token;
    }

    public String getUserId() {
        return UserId;
    }

    public String getEmail() {
        return Email;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getProfileImage() {
        return ProfileImage;
    }

    public String getApiKey() {
        return ApiKey;
    }

    public String getjSessionId() {
        return jSessionId;
    }
}
