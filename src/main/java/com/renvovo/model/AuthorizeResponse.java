/*
 * Gson-mapped response carrying three strings under the keys Message, Param and ParamCell, with
 * plain getters and setters; it is Serializable.
 */
package com.renvovo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthorizeResponse implements Serializable {
    /**
     * These fields have package access, so code in this package can read them without the getters.
     */
    @SerializedName("Message")
    String Message;
    @SerializedName("Param")
    String Param;
    @SerializedName("ParamCell")
    String ParamCell;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getParam() {
        return Param;
    }

    public void setParam(String param) {
        Param = param;
    }

    public String getParamCell() {
        return ParamCell;
    }

    public void setParamCell(String paramCell) {
        ParamCell = paramCell;
    }
}
