package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

/** What an action costs and how many credits the user must hold for it. */
public class CreditRule {
    @SerializedName("cost")
    private Cost cost;
    @SerializedName("required_credits")
    private int requiredCredits;

    public Cost getCost() { return cost; }
    public int getRequiredCredits() { return requiredCredits; }

    public static class Cost {
        @SerializedName("amount")
        private int amount;

        public int getAmount() { return amount; }
    }
}
