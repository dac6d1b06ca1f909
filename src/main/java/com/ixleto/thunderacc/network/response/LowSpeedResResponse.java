/*
 * Gson reply model that reuses every TrojanLoginResponse field and adds node_name, so one reply
 * can carry both.
 */
package com.ixleto.thunderacc.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LowSpeedResResponse extends TrojanLoginResponse implements Serializable {

    @SerializedName("node_name")
    private String nodeName;

    public String getNodeName() {
        return nodeName;
    }
}
