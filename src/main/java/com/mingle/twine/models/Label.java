/*
 * Gson fills the id and name from JSON keys of the same names, and the class offers getters only,
 * with no setters.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A profile label a user picked. */
public class Label implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() { return id; }
    public String getName() { return name; }
}
