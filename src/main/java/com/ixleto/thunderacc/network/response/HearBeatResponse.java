/*
 * Gson reply model adding an online flag to the inherited fields; as a primitive it reads false
 * when the key is absent.
 */
package com.ixleto.thunderacc.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HearBeatResponse extends BaseResponse implements Serializable {

    @SerializedName("online")
    private boolean online;

    public boolean isOnline() {
        return online;
    }
}
