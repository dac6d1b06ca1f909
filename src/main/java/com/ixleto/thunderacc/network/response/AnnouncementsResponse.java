/*
 * Gson reply model that adds a total string and the announcement list to the inherited result and
 * message fields; either stays null when its key is absent.
 */
package com.ixleto.thunderacc.network.response;

import com.google.gson.annotations.SerializedName;
import com.ixleto.thunderacc.models.Announcement;

import java.io.Serializable;
import java.util.ArrayList;

public class AnnouncementsResponse extends BaseResponse implements Serializable {

    @SerializedName("total")
    private String total;
    @SerializedName("announcements")
    private ArrayList<Announcement> announcements;

    public String getTotal() {
        return total;
    }

    public ArrayList<Announcement> getAnnouncements() {
        return announcements;
    }
}
