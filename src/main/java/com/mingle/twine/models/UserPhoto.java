/*
 * Adds the photo URL, read from JSON key "url", to the shared media fields.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

public class UserPhoto extends UserMedia {
    @SerializedName("url")
    private String url;

    public static String getPhotoUrl(UserPhoto photo) {
        return photo != null ? photo.url : null;
    }
}
