/*
 * Sign-up request body that Gson serializes together with Base's device_id and token, with each
 * sign-up field set through its setter before sending. String fields left unset stay null and are
 * left out under Gson's default settings. Age, latitude and longitude are primitives, so they are
 * always sent, as 0 if never set.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/** Sign-up body. */
public class Register extends Base {
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("age")
    private int age;
    @SerializedName("referral_code")
    private String referralCode;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("google_token")
    private String googleToken;
    @SerializedName("gender")
    private String gender;
    @SerializedName("looking_for")
    private String lookingFor;
    /**
     * Primitive coordinates cannot be left unknown: a missing fix goes out as 0, 0, the same pair
     * that TwineLocation.isValid treats as no fix.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("city")
    private String city;
    @SerializedName("area")
    private String area;
    @SerializedName("region")
    private String region;
    @SerializedName("country")
    private String country;
    @SerializedName("zip_code")
    private String zipCode;

    /**
     * Reads the device id and the session user's token right now; if no user is in the session
     * yet, token stays null and is not sent.
     */
    public Register(Context context) {
        super(context);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setGoogleToken(String googleToken) {
        this.googleToken = googleToken;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLookingFor(String lookingFor) {
        this.lookingFor = lookingFor;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
