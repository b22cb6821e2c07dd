// Stands in for the maker's inbox library (not served): a chat user, by inbox user id.
package com.mingle.inbox.model;

import com.google.gson.annotations.SerializedName;

public class InboxUser {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar_url")
    private String avatarUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
