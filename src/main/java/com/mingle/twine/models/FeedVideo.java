package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A video of the video feed and the user who posted it. */
public class FeedVideo implements Serializable {
    @SerializedName("id")
    private Integer id;
    @SerializedName("url")
    private String videoUrl;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("user")
    private VideoUser user;

    public Integer getId() { return id; }
    public String getVideoUrl() { return videoUrl; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public VideoUser getUser() { return user; }
}
