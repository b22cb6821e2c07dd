package com.mingle.twine.models.response.amazons3;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/** Where to upload a file: the storage URL and the form fields to post with it. */
public class S3UploadData {
    @SerializedName("url")
    private String url;
    @SerializedName("fields")
    private Map<String, String> fields;

    public String getUrl() {
        return url;
    }

    public Map<String, String> getFields() {
        return fields;
    }
}
