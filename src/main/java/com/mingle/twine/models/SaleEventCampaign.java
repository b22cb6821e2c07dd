/*
 * A Gson model of a sale campaign that arrives with the user; User keeps it in a column through
 * SaleEventCampaignConverter. A missing active key reads as false, so the campaign counts as
 * inactive, and the text and image fields may be null.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

public class SaleEventCampaign {
    @SerializedName("active")
    private boolean active;
    @SerializedName("title")
    private String title;
    @SerializedName("message")
    private String message;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("banner_text")
    private String bannerText;

    public boolean isActive() {
        return active;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBannerText() {
        return bannerText;
    }
}
