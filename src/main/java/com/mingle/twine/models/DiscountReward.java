/*
 * A Gson-parsed discount offer: a percent off, a quantity, an end time, an active flag, its source
 * and a description to show.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

public class DiscountReward {
    @SerializedName("discount_percent")
    private int discountPercent;
    @SerializedName("quantity")
    private int quantity;
    /**
     * The end time stays as the server's string, and nothing here parses it or compares it with
     * the clock.
     */
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("active")
    private boolean active;
    @SerializedName("source")
    private String source;
    @SerializedName("description")
    private String description;

    public int getDiscountPercent() {
        return discountPercent;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isActive() {
        return active;
    }

    public String getSource() {
        return source;
    }

    public String getDescription() {
        return description;
    }
}
