/*
 * A Gson model of a top-level report reason: its code and its list of sub-reasons, which is null
 * when the key is absent.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportReason {
    @SerializedName("code")
    private String code;
    @SerializedName("sub_reasons")
    private List<ReportSubReason> subReasons;

    public String getCode() { return code; }
    public List<ReportSubReason> getSubReasons() { return subReasons; }
}
