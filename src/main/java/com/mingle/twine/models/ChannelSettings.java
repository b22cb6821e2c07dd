/*
 * Gson fills these fields by their serialized names, and the class only hands them out through
 * getters, with no setters or checks. A key missing from the JSON leaves its list or nested rules
 * null and its flags false, so every caller must allow for a null list.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** What the user's channel offers: gender, distance, country and hobby choices, prices, verification. */
public class ChannelSettings {
    @SerializedName("genders")
    private ArrayList<String> genders;
    @SerializedName("distances")
    private ArrayList<Integer> distances;
    @SerializedName("countries")
    private ArrayList<String> countries;
    @SerializedName("hobbies")
    private ArrayList<String> hobbies;
    @SerializedName("spend_credit_rules")
    private SpendCreditRules spendCreditRules;
    /**
     * The two verify flags are read separately, and nothing here stops both from being true.
     */
    @SerializedName("verify_required")
    private boolean verifyRequired;
    @SerializedName("verify_optional")
    private boolean verifyOptional;

    public ArrayList<String> getGenders() {
        return genders;
    }

    public ArrayList<Integer> getDistances() {
        return distances;
    }

    public ArrayList<String> getCountries() {
        return countries;
    }

    public ArrayList<String> getHobbies() {
        return hobbies;
    }

    public SpendCreditRules getSpendCreditRules() {
        return spendCreditRules;
    }

    public boolean isVerifyRequired() {
        return verifyRequired;
    }

    public boolean isVerifyOptional() {
        return verifyOptional;
    }

    /** Coin prices: the fan-unlock rules and the cost of a remind (hi). */
    public static class SpendCreditRules {
        @SerializedName("rules")
        private ArrayList<SpendCreditRule> rules;
        /**
         * Being a plain int, a missing remind_credits reads as a cost of 0 coins, not as unset.
         */
        @SerializedName("remind_credits")
        private int remindCredits;

        public ArrayList<SpendCreditRule> getRules() {
            return rules;
        }

        public int getRemindCredits() {
            return remindCredits;
        }
    }
}
