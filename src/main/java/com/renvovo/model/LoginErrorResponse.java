package com.renvovo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * OAuth-style error body; only error_description is shown to the user.
 */
public class LoginErrorResponse implements Serializable {
    @SerializedName("error_description")
    private String error_description;

    public String getError_description() {
        return error_description;
    }
}
