package com.mingle.twine.models.response.amazons3;

import com.google.gson.annotations.SerializedName;
import com.mingle.twine.models.response.VerificationResult;

/** The verification state after a verification photo is accepted, and where to upload it. */
public class S3PhotoVerificationResponse {
    @SerializedName("verification_result")
    private VerificationResult verificationResult;
    @SerializedName("upload_data")
    private S3UploadData uploadData;

    public VerificationResult getVerificationResult() {
        return verificationResult;
    }

    public S3UploadData getUploadData() {
        return uploadData;
    }
}
