/*
 * Builds a location from a platform Location. The coordinates are copied directly, and the place
 * names come from the first Geocoder result, if there is one; no field changes afterwards.
 */
package com.mingle.twine.models.requests;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;

/** A location fix with its place names, looked up with the Geocoder; also posted as an event. */
public class TwineLocation {
    private double latitude;
    private double longitude;
    private String city;
    private String area;
    private String region;
    private String country;
    private String zipCode;

    public TwineLocation(Context context, Location location) {
        // A null location leaves both coordinates at 0 and all names null, so isValid returns
        // false.
        if (location == null) return;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        try {
            // getFromLocation runs synchronously and can wait on the network, so building this on
            // the main thread may stall it; at most one address is requested.
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                city = address.getLocality();
                area = address.getSubAdminArea();
                region = address.getAdminArea();
                // Holds the country code, not the country name.
                country = address.getCountryCode();
                zipCode = address.getPostalCode();
            }
        } catch (IOException ignored) {
            // no place names without the geocoding service
        }
    }

    /** A fix is valid when it has coordinates. */
    public boolean isValid() {
        // Only the exact point 0,0 counts as no fix: latitude 0 with longitude 12.5 is valid.
        return latitude != 0 || longitude != 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    public String getZipCode() {
        return zipCode;
    }
}
