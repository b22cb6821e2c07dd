/*
 * The server's consent flags: whether the rules apply to this user and whether they accepted;
 * missing fields read as false.
 */
package com.mingle.twine.models.response;

import com.google.gson.annotations.SerializedName;

public class GDPRStatus {
    @SerializedName("applicable")
    private boolean applicable;
    @SerializedName("accepted")
    private boolean accepted;

    public boolean isApplicable() {
        return applicable;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
