package io.branch.referral.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for the Branch SDK's link properties (not served): analytics tags and control parameters. */
public class LinkProperties {
    public final Map<String, String> params = new LinkedHashMap<>();

    public LinkProperties setChannel(String channel) {
        return addControlParameter("~channel", channel);
    }

    public LinkProperties setFeature(String feature) {
        return addControlParameter("~feature", feature);
    }

    public LinkProperties setCampaign(String campaign) {
        return addControlParameter("~campaign", campaign);
    }

    public LinkProperties addControlParameter(String key, String value) {
        params.put(key, value);
        return this;
    }
}
