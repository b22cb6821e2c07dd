package com.mingle.twine.models.response.amazons3;

import com.google.gson.annotations.SerializedName;
import com.mingle.twine.models.UserVideo;

/** A new video entry and where its file is to be uploaded. */
public class S3VideoResponse {
    @SerializedName("video")
    private UserVideo video;
    @SerializedName("upload_data")
    private S3UploadData uploadData;

    public UserVideo getVideo() {
        return video;
    }

    public S3UploadData getUploadData() {
        return uploadData;
    }
}
