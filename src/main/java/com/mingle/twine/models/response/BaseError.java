package com.mingle.twine.models.response;

import com.google.gson.annotations.SerializedName;

/** An error the server returns: a code to act on and a message to show. */
public class BaseError {
    @SerializedName("code")
    private String code;
    @SerializedName("message")
    private String message;
    /** During maintenance: when it started and ends, in epoch milliseconds. */
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
