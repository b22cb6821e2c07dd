/*
 * A list of places from the server, or built in code from a list that is kept as given, not
 * copied.
 */
package com.mingle.twine.models.response;

import com.google.gson.annotations.SerializedName;
import com.mingle.twine.models.Place;

import java.util.ArrayList;

public class PlaceResponse {
    @SerializedName("places")
    private ArrayList<Place> places;

    public PlaceResponse(ArrayList<Place> places) {
        this.places = places;
    }

    public ArrayList<Place> getPlaces() {
        return places;
    }
}
