package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

/** How often the user has been reported, blocked and unmatched. */
public class WarningInfo {
    @SerializedName("reports")
    private int reports;
    @SerializedName("blocks")
    private int blocks;
    @SerializedName("unmatches")
    private int unmatches;

    public int getReports() { return reports; }
    public int getBlocks() { return blocks; }
    public int getUnmatches() { return unmatches; }
}
