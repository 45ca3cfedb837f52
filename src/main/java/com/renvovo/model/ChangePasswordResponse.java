package com.renvovo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Server message of a password change or reset.
 */
public class ChangePasswordResponse implements Serializable {
    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }
}
