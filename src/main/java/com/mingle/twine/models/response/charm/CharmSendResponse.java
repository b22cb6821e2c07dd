package com.mingle.twine.models.response.charm;

import com.google.gson.annotations.SerializedName;

/** The user's charm credits after sending a charm. */
public class CharmSendResponse {
    @SerializedName("charm_credits")
    private int charmCredits;

    public int getCharmCredits() {
        return charmCredits;
    }
}
