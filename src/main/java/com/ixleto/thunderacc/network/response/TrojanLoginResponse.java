/*
 * Gson reply model for login data, built on BaseResponse. It holds an account token and a name,
 * the paymentTrackingToken that PaymentEvents reads from the stored user, and connection settings
 * kept as strings. It also holds a TrojanNode list and VIP and validity details.
 */
package com.ixleto.thunderacc.network.response;

import com.google.gson.annotations.SerializedName;
import com.ixleto.thunderacc.models.TrojanNode;

import java.io.Serializable;
import java.util.ArrayList;

public class TrojanLoginResponse extends BaseResponse implements Serializable {
    @SerializedName("invitationcode")
    private String invitationCode;
    @SerializedName("token")
    private String token;
    /**
     * PaymentEvents sends this as the bearer token and records nothing while it is null.
     */
    @SerializedName("paymentTrackingToken")
    private String paymentTrackingToken;
    @SerializedName("port")
    private String port;
    @SerializedName("passwd")
    private String passwd;
    @SerializedName("method")
    private String method;
    @SerializedName("protocol")
    private String protocol;
    @SerializedName("obfs")
    private String obfs;
    /**
     * Combined with the domain in PaymentEvents' owner key, so events queued under one name are
     * not uploaded for another.
     */
    @SerializedName("name")
    private String name;
    @SerializedName("period")
    private String period;
    @SerializedName("obfs_param")
    private String obfsParam;
    @SerializedName("protocol_param")
    private String protocolParam;
    /**
     * The JSON key is ips, but the list is exposed through getNodes.
     */
    @SerializedName("ips")
    private ArrayList<TrojanNode> ips;
    @SerializedName("serviceid")
    private String serviceId;
    @SerializedName("vip")
    private String vip;
    @SerializedName("vip_en")
    private String vipEn;
    @SerializedName("vip_level")
    private String vipLevel;
    @SerializedName("validtime")
    private String validTime;

    public String getPaymentTrackingToken() {
        return paymentTrackingToken;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public String getPort() {
        return port;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getMethod() {
        return method;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getProtocolParam() {
        return protocolParam;
    }

    public String getObfs() {
        return obfs;
    }

    public String getObfsParam() {
        return obfsParam;
    }

    public ArrayList<TrojanNode> getNodes() {
        return ips;
    }

    public String getPeriod() {
        return period;
    }

    /**
     * Case-insensitive, so "EXPIRED" or "Expired" also count as expired.
     */
    public boolean isExpired() {
        return period.equalsIgnoreCase("expired");
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getVip() {
        return vip;
    }

    public String getVipEn() {
        return vipEn;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getValidTime() {
        return validTime;
    }
}
