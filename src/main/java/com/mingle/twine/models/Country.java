/*
 * Holds one country code, set either by Gson from code or by the constructor.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

public class Country {
    @SerializedName("code")
    private String code;

    public Country(String code) { this.code = code; }

    public String getCode() { return code; }
}
