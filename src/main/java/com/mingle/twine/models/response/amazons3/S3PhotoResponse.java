package com.mingle.twine.models.response.amazons3;

import com.google.gson.annotations.SerializedName;
import com.mingle.twine.models.UserPhoto;

/** A new photo entry and where its file is to be uploaded. */
public class S3PhotoResponse {
    @SerializedName("photo")
    private UserPhoto photo;
    @SerializedName("upload_data")
    private S3UploadData uploadData;

    public UserPhoto getPhoto() {
        return photo;
    }

    public S3UploadData getUploadData() {
        return uploadData;
    }
}
