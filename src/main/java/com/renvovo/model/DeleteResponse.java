/*
 * Gson-mapped response that holds Count as a String, so callers must parse it for numeric use.
 */
package com.renvovo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeleteResponse implements Serializable {
    @SerializedName("Count")
    private String Count;

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }
}
