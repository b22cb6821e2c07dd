/*
 * Serves both as the Gson shape of a charm and as a Room row keyed by the server id. Room reads
 * and writes the private fields through these getters and setters.
 */
package com.mingle.twine.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/** A charm another user sent; a row of charms, where read is kept locally. */
@Entity(tableName = "charms")
public class Charm {
    @PrimaryKey
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("profile_photo_url")
    private String profile_photo_url;
    private boolean read;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getProfile_photo_url() { return profile_photo_url; }
    public void setProfile_photo_url(String profile_photo_url) { this.profile_photo_url = profile_photo_url; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
}
