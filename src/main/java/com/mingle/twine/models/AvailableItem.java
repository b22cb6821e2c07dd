package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

/** One choice of a profile list (traits, hobbies): its key and the name shown. */
public class AvailableItem {
    @SerializedName("key")
    private String key;
    @SerializedName("name")
    private String name;

    public String getKey() { return key; }
    public String getName() { return name; }
}
