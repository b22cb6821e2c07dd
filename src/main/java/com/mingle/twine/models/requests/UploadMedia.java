/*
 * Request body describing a file before upload: its description, content type, size and two keys.
 * The setters fill these after the Base constructor adds device_id and token.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/** Asks the server for an upload slot for a photo or video file. */
public class UploadMedia extends Base {
    @SerializedName("description")
    private String description;
    @SerializedName("content_type")
    private String contentType;
    /**
     * A long, so sizes beyond the int range fit; a size that is never set is sent as 0.
     */
    @SerializedName("file_size")
    private long fileSize;
    @SerializedName("key")
    private String key;
    @SerializedName("user_key")
    private String userKey;

    /**
     * String fields that are never set stay null and are dropped by default Gson, so only what the
     * caller set is sent.
     */
    public UploadMedia(Context context) {
        super(context);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }
}
