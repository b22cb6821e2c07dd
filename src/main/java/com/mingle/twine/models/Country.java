package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

public class Country {
    @SerializedName("code")
    private String code;

    public String getCode() { return code; }
}
