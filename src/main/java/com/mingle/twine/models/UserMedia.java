package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A photo or video of a user, with its moderation status and, for own uploads, the local file. */
public abstract class UserMedia implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("status")
    private String status;
    @SerializedName("reject_reason")
    private String rejectReason;
    @SerializedName("local_path")
    private String localPath;

    public int getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
