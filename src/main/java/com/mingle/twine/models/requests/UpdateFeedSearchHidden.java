/*
 * Request body that sets whether the user is hidden from feed search. Both fields must be set
 * after construction, or they are sent as 0 and false.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UpdateFeedSearchHidden extends Base {
    @SerializedName("user_id")
    private int userId;
    @SerializedName("feed_search_hidden")
    private boolean feedSearchHidden;

    public UpdateFeedSearchHidden(Context context) {
        super(context);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isFeedSearchHidden() {
        return feedSearchHidden;
    }

    public void setFeedSearchHidden(boolean feedSearchHidden) {
        this.feedSearchHidden = feedSearchHidden;
    }
}
