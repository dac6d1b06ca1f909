/*
 * Gson model of one announcement. Every field is a string filled by reflection from its
 * SerializedName key, and with no setters the values change only through parsing.
 */
package com.ixleto.thunderacc.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Announcement implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("announcement")
    private String announcement;
    @SerializedName("date")
    private String date;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getDate() {
        return date;
    }
}
