package com.mingle.twine.models.response;

import com.google.gson.annotations.SerializedName;

/** The user's coins after a rewind. */
public class RewindResponse {
    @SerializedName("credits")
    private int credits;

    public int getCredits() {
        return credits;
    }
}
