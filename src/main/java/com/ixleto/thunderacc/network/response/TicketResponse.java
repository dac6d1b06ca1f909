/*
 * Gson reply model adding subject, two message strings and the id, tid and c keys on top of the
 * inherited result and message fields.
 */
package com.ixleto.thunderacc.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TicketResponse extends BaseResponse implements Serializable {
    @SerializedName("subject")
    private String subject;
    @SerializedName("messageCN")
    private String messageCN;
    @SerializedName("messageEN")
    private String messageEN;
    /**
     * A primitive int, so an absent id reads as 0 rather than null.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("tid")
    private String tid;
    @SerializedName("c")
    private String c;

    public String getSubject() {
        return subject;
    }

    public String getMessageCN() {
        return messageCN;
    }

    public String getMessageEN() {
        return messageEN;
    }

    public int getId() {
        return id;
    }

    public String getTid() {
        return tid;
    }

    public String getC() {
        return c;
    }
}
