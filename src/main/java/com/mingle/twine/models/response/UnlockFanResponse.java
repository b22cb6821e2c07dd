package com.mingle.twine.models.response;

import com.google.gson.annotations.SerializedName;

/** Result of unlocking one fan: the new-fans count and the fan unlocks left. */
public class UnlockFanResponse {
    @SerializedName("new_fans_count")
    private int newFansCount;
    @SerializedName("fan_unlocks")
    private int fanUnlocks;

    public int getNewFansCount() {
        return newFansCount;
    }

    public int getFanUnlocks() {
        return fanUnlocks;
    }
}
