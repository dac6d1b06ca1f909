/*
 * Gson reply model adding package-private messageCN and messageEN fields, kept separate from the
 * inherited message and message_en keys.
 */
package com.ixleto.thunderacc.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageResponse extends BaseResponse implements Serializable {
    @SerializedName("messageCN")
    String messageCN;
    @SerializedName("messageEN")
    String messageEN;

    public String getMessageCN() {
        return messageCN;
    }

    public String getMessageEN() {
        return messageEN;
    }
}
