package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

public class ReportReason {
    @SerializedName("code")
    private String code;

    public String getCode() { return code; }
}
