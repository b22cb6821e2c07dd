/*
 * A read-only Gson model of the choices and search tuning the app receives before sign-in. It
 * holds gender and looking-for option lists, an age range string and two search values.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Sign-up options and search settings the server sends before login. */
public class OnBoarding {
    @SerializedName("genders")
    private ArrayList<String> genders;
    @SerializedName("looking_for")
    private ArrayList<String> lookingFor;
    /**
     * The range stays a raw string: nothing here splits or validates it, and it is null when the
     * key is absent.
     */
    @SerializedName("age_range")
    private String ageRange;
    /**
     * Both search values are primitives, so a missing key reads as 0 rather than null.
     */
    @SerializedName("search_debounce_millis")
    private long searchDebounceMillis;
    @SerializedName("search_min_length")
    private long searchMinLength;

    public ArrayList<String> getGenders() { return genders; }
    public ArrayList<String> getLookingFor() { return lookingFor; }
    /** "min,max", for example "18,65". */
    public String getAgeRange() { return ageRange; }
    public long getSearchDebounceMillis() { return searchDebounceMillis; }
    public long getSearchMinLength() { return searchMinLength; }
}
