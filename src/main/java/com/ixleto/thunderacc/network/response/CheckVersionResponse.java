/*
 * Gson reply model that does not extend BaseResponse and maps its own result key alongside the
 * released version number, download URL and mandatory flag.
 */
package com.ixleto.thunderacc.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckVersionResponse implements Serializable {
    @SerializedName("result")
    private String result;
    @SerializedName("releasedVersionNo")
    private String version;
    @SerializedName("downloadURL")
    private String downloadURL;
    /**
     * A primitive boolean, so an absent mandatory key reads as false.
     */
    @SerializedName("mandatory")
    private boolean mandatory;

    /**
     * Exact, case-sensitive comparison with "success".
     */
    public boolean isSuccess() {
        return result.equals("success");
    }

    public String getResult() {
        return result;
    }

    public String getVersion() {
        return version;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public boolean isMandatory() {
        return mandatory;
    }
}
