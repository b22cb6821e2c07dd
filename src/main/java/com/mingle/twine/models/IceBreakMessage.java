package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

/** A suggested first message to a new conversation. */
public class IceBreakMessage {
    @SerializedName("message")
    private String message;
}
