package com.mingle.twine.models.response;

import com.google.gson.annotations.SerializedName;

/** State of the user's photo verification: "pending", "approved" or "rejected". */
public class VerificationResult {
    @SerializedName("status")
    private String status;

    public boolean isPending() {
        return "pending".equals(status);
    }

    public boolean isApproved() {
        return "approved".equals(status);
    }

    public boolean isRejected() {
        return "rejected".equals(status);
    }
}
