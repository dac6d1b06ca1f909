/*
 * Common reply fields that Gson fills by their JSON keys; the other reply models extend it to
 * share the result check.
 */
package com.ixleto.thunderacc.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    @SerializedName("result")
    private String result;
    @SerializedName("message")
    private String message;
    @SerializedName("message_en")
    private String messageEn;

    /**
     * Exact, case-sensitive match on "success"; a missing result stays null and yields false
     * rather than throwing.
     */
    public boolean isSuccess() {
        return "success".equals(result);
    }

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageEn() {
        return messageEn;
    }
}
