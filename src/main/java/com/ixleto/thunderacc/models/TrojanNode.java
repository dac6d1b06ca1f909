/*
 * Gson model of one route from the login reply. The getters return the raw strings unconverted, so
 * callers parse the port and compare ipv6 with "1" themselves. toJson writes the node back out.
 */
package com.ixleto.thunderacc.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One route of the login reply's "ips" list. The port arrives as a string; ipv6 is "1" when on.
 */
public class TrojanNode implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("remote_addr")
    private String remoteAddr;
    @SerializedName("remote_port")
    private String remotePort;
    /**
     * Held as plain text and included in toJson's output.
     */
    @SerializedName("password")
    private String password;
    @SerializedName("ipv6")
    private String ipv6;
    @SerializedName("status_en")
    private String statusEn;
    @SerializedName("status_cn")
    private String statusCN;
    @SerializedName("server_name_en")
    private String serverNameEN;
    @SerializedName("server_name_cn")
    private String serverNameCN;

    public String getId() {
        return id;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public String getRemotePort() {
        return remotePort;
    }

    public String getPassword() {
        return password;
    }

    public String getIpv6() {
        return ipv6;
    }

    public String getStatusEn() {
        return statusEn;
    }

    public String getStatusCN() {
        return statusCN;
    }

    public String getServerNameEN() {
        return serverNameEN;
    }

    public String getServerNameCN() {
        return serverNameCN;
    }

    /**
     * Gson writes the SerializedName keys, so the JSON uses remote_addr, remote_port and the other
     * reply keys. Null fields are left out by default.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
