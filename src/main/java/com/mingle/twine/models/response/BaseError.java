package com.mingle.twine.models.response;

import com.google.gson.annotations.SerializedName;

/** An error the server returns: a code to act on and a message to show. */
public class BaseError {
    @SerializedName("code")
    private String code;
    @SerializedName("message")
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
