package com.mingle.twine.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The user's random discount reward and whether it was claimed and shown; saved as JSON. */
public class RandomRewardStatus {
    private DiscountReward discountReward;
    private boolean claimed;
    private boolean shown;

    public RandomRewardStatus(DiscountReward discountReward, boolean claimed, boolean shown) {
        this.discountReward = discountReward;
        this.claimed = claimed;
        this.shown = shown;
    }

    /** Past the reward's end time; a missing or unreadable end time counts as past. */
    public boolean isExpired() {
        if (discountReward == null || discountReward.getEndTime() == null) return true;
        try {
            Date end = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(discountReward.getEndTime());
            return end.before(new Date());
        } catch (ParseException e) {
            return true;
        }
    }

    public DiscountReward getDiscountReward() { return discountReward; }
    public boolean isClaimed() { return claimed; }
    public void setClaimed(boolean claimed) { this.claimed = claimed; }
    public boolean isShown() { return shown; }
    public void setShown(boolean shown) { this.shown = shown; }
}
