/*
 * A read-only Gson model of one place-search hit: a name and its coordinates.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A result of the place search. */
public class Place implements Serializable {
    @SerializedName("name")
    private String name;
    /**
     * The coordinates are primitives, so missing keys parse as 0.0, the same as a real point at
     * 0,0.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    public String getName() { return name; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
