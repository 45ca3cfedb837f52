/*
 * Holds the body fields of the sign-in calls, filled only through setters. Each caller sets just
 * the fields its call needs; OTPActivity, for example, sets user name and authentication type
 * alone for a resend.
 */
package com.renvovo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body of the login, isAuth and resendOTP calls; Gson writes every field, null ones are left out.
 */
public class Credentials implements Serializable {
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("grant_type")
    private String grantType;
    @SerializedName("authentication_type")
    private String authenticationType;
    /**
     * A primitive, so it is always written, as false unless setMobile(true) is called; resendOTP
     * in OTPActivity never sets it.
     */
    @SerializedName("mobile")
    private boolean mobile;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }
}
