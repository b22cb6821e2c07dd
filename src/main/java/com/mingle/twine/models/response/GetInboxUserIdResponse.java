/*
 * Server answer carrying one inbox user id; a missing field reads as 0.
 */
package com.mingle.twine.models.response;

import com.google.gson.annotations.SerializedName;

public class GetInboxUserIdResponse {
    @SerializedName("inbox_user_id")
    private int inboxUserId;

    public int getInboxUserId() {
        return inboxUserId;
    }
}
