/*
 * Adds the video URL and its thumbnail URL to the media fields; the static getters return null
 * when given a null video.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

public class UserVideo extends UserMedia {
    @SerializedName("url")
    private String url;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    public static String getVideoUrl(UserVideo video) {
        return video != null ? video.url : null;
    }

    public static String getThumbnailUrl(UserVideo video) {
        return video != null ? video.thumbnailUrl : null;
    }
}
