/*
 * Gson reply model adding messageCN, messageEN and the clientid key, which the getter exposes as
 * getClientId. All three stay null when their keys are absent.
 */
package com.ixleto.thunderacc.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterResponse extends BaseResponse implements Serializable {
    @SerializedName("messageCN")
    String messageCN;
    @SerializedName("messageEN")
    String messageEN;
    @SerializedName("clientid")
    private String clientId;

    public String getClientId() {
        return clientId;
    }

    public String getMessageCN() {
        return messageCN;
    }

    public String getMessageEN() {
        return messageEN;
    }
}
