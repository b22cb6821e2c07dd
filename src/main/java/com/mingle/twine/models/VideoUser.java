package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

/** The user who posted a video of the video feed. */
public class VideoUser extends FeedUser {
    @SerializedName("birth_year")
    private int birthYear;

    public int getBirthYear() { return birthYear; }

    /** A hi is either a charm or a remind. */
    public boolean isHiSent() { return isCharmed() || isReminded(); }
}
