package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

/**
 * Stands in for the Branch SDK's content object (not served): the link is built on the device, a
 * long link carrying the content and link properties, and handed to the callback at once.
 */
public class BranchUniversalObject {
    public enum CONTENT_INDEX_MODE { PUBLIC, PRIVATE }

    private final Uri.Builder link = new Uri.Builder().scheme("https").authority("app.link");

    /**
     * Each setter appends to the link, so a repeated call adds a second path segment or parameter,
     * whereas the Branch SDK's setters replace the stored value.
     */
    public BranchUniversalObject setCanonicalIdentifier(String id) {
        link.appendPath(id);
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        link.appendQueryParameter("$og_title", title);
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        link.appendQueryParameter("$og_description", description);
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        link.appendQueryParameter("$publicly_indexable", String.valueOf(mode == CONTENT_INDEX_MODE.PUBLIC));
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        append(metadata.customMetadata);
        return this;
    }

    /**
     * The context is ignored here.
     */
    public void generateShortUrl(Context context, LinkProperties properties, Branch.BranchLinkCreateListener callback) {
        append(properties.params);
        callback.onLinkCreate(link.build().toString(), null);
    }

    private void append(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            link.appendQueryParameter(param.getKey(), param.getValue());
        }
    }
}
