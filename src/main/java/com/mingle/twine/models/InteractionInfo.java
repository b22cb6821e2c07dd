package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Whether the current user has liked a feed user or sent them a hi. */
public class InteractionInfo implements Serializable {
    @SerializedName("liked")
    private boolean liked;
    @SerializedName("sent_hi")
    private boolean sentHi;

    public InteractionInfo(boolean liked, boolean sentHi) {
        this.liked = liked;
        this.sentHi = sentHi;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isSentHi() {
        return sentHi;
    }
}
