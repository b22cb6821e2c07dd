package io.branch.referral.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for the Branch SDK's content metadata (not served): custom key/value pairs. */
public class ContentMetadata {
    public final Map<String, String> customMetadata = new LinkedHashMap<>();

    public ContentMetadata addCustomMetadata(String key, String value) {
        customMetadata.put(key, value);
        return this;
    }
}
