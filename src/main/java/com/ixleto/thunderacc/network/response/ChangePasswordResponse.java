/*
 * Gson reply model adding messageCN, messageEN and clientid. These keys are distinct from
 * BaseResponse's message and message_en, so both pairs can be filled independently.
 */
package com.ixleto.thunderacc.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangePasswordResponse extends BaseResponse implements Serializable {
    @SerializedName("messageCN")
    String messageCN;
    @SerializedName("messageEN")
    String messageEN;
    @SerializedName("clientid")
    String clientID;

    public String getClientID() {
        return clientID;
    }

    public String getMessageCN() {
        return messageCN;
    }

    public String getMessageEN() {
        return messageEN;
    }
}
