/*
 * A Gson-parsed, read-only description of a coin package: its store id and display price, the
 * coins it gives with any bonus, and an optional promotion that has its own store id.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

/** A coin package sold through Play billing. */
public class CreditProduct {
    @SerializedName("enabled")
    private boolean enabled;
    /**
     * Both ids name store products, and the choice of which one a purchase uses is not made here.
     */
    @SerializedName("product_id")
    private String productId;
    /**
     * The price is kept as the text the server sends and is never parsed as a number.
     */
    @SerializedName("price")
    private String price;
    @SerializedName("amount")
    private int amount;
    @SerializedName("bonus")
    private int bonus;
    @SerializedName("promotion")
    private String promotion;
    @SerializedName("promotion_product_id")
    private String promotionProductId;

    public boolean isEnabled() {
        return enabled;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }

    public int getBonus() {
        return bonus;
    }

    public String getPromotion() {
        return promotion;
    }

    public String getPromotionProductId() {
        return promotionProductId;
    }
}
