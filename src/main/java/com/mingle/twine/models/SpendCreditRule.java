package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

/** Unlocking the user's fans for a number of days at a price in credits. */
public class SpendCreditRule {
    @SerializedName("credits")
    private int credits;
    @SerializedName("days")
    private int days;

    public int getCredits() {
        return credits;
    }

    public int getDays() {
        return days;
    }
}
