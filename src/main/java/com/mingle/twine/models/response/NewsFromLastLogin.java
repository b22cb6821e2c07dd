package com.mingle.twine.models.response;

import com.google.gson.annotations.SerializedName;

/** What happened since the last login: how many people liked the user. */
public class NewsFromLastLogin {
    @SerializedName("likes_count")
    private int likesCount;

    public int getLikesCount() {
        return likesCount;
    }
}
