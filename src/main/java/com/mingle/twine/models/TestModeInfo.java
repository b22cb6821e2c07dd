/*
 * A read-only Gson model of account details the server attaches to a feed user in test mode; it is
 * Serializable for Java serialization. Every field is a String or a boxed value, so each stays
 * null when its key is absent.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Account facts about a feed user that the server sends in test mode. */
public class TestModeInfo implements Serializable {
    @SerializedName("ab_test_group")
    private String abTestGroup;
    @SerializedName("net_source")
    private String netSource;
    /**
     * The registration time is kept as the raw server string; nothing here parses it.
     */
    @SerializedName("register_at")
    private String registerAt;
    @SerializedName("platform")
    private String platform;
    @SerializedName("email_or_phone")
    private String emailOrPhone;
    @SerializedName("power_account")
    private String powerAccount;
    /**
     * These are boxed rather than int, boolean or double, so a missing value stays null instead of
     * reading as 0 or false.
     */
    @SerializedName("coins_left")
    private Integer coinsLeft;
    @SerializedName("location")
    private String location;
    @SerializedName("is_verified")
    private Boolean verified;
    @SerializedName("meet_page_score")
    private Double meetPageScore;

    public String getAbTestGroup() {
        return abTestGroup;
    }

    public String getNetSource() {
        return netSource;
    }

    public String getRegisterAt() {
        return registerAt;
    }

    public String getPlatform() {
        return platform;
    }

    public String getEmailOrPhone() {
        return emailOrPhone;
    }

    public String getPowerAccount() {
        return powerAccount;
    }

    public Integer getCoinsLeft() {
        return coinsLeft;
    }

    public String getLocation() {
        return location;
    }

    /**
     * This returns a Boolean that may be null, so unboxing it straight into a boolean throws when
     * the key was absent.
     */
    public Boolean isVerified() {
        return verified;
    }

    public Double getMeetPageScore() {
        return meetPageScore;
    }
}
