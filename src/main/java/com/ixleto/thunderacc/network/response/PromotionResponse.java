/*
 * Gson reply model adding two message strings plus a promotion type and value. Both promotion
 * fields are held as strings, so any numeric use of the value needs its own conversion by the
 * caller.
 */
package com.ixleto.thunderacc.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromotionResponse extends BaseResponse implements Serializable {

    @SerializedName("messageCN")
    String messageCN;
    @SerializedName("messageEN")
    String messageEN;
    @SerializedName("promotionType")
    private String promotionType;
    @SerializedName("promotionValue")
    private String promotionValue;

    public String getMessageCN() {
        return messageCN;
    }

    public String getMessageEN() {
        return messageEN;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public String getPromotionValue() {
        return promotionValue;
    }
}
