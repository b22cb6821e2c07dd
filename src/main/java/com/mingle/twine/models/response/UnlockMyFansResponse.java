package com.mingle.twine.models.response;

import com.google.gson.annotations.SerializedName;

/** Result of unlocking all fans for some days: until when they stay unlocked. */
public class UnlockMyFansResponse {
    @SerializedName("unlock_expiry")
    private String unlockExpiry;

    public String getUnlockExpiry() {
        return unlockExpiry;
    }
}
