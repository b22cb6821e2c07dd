package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

/** The consent text the server sends for users the GDPR applies to. */
public class GDPRInformation {
    @SerializedName("content")
    private String content;

    public String getContent() { return content; }
}
