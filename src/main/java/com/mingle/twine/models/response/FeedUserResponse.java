/*
 * One page of a cursor-paged feed, filled by Gson from the server's JSON; the nested Pagination
 * holds the cursor for the next request.
 */
package com.mingle.twine.models.response;

import com.google.gson.annotations.SerializedName;
import com.mingle.twine.models.FeedUser;

import java.util.ArrayList;

/** One page of feed users and the cursor of the next page. */
public class FeedUserResponse {
    @SerializedName("feeds")
    private ArrayList<FeedUser> feeds;
    /**
     * Null when the server leaves pagination out, so check it before reading the cursor.
     */
    @SerializedName("pagination")
    private Pagination pagination;

    public ArrayList<FeedUser> getFeeds() {
        return feeds;
    }

    public void setFeeds(ArrayList<FeedUser> feeds) {
        this.feeds = feeds;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public static class Pagination {
        @SerializedName("next_cursor")
        private String nextCursor;

        public String getNextCursor() {
            return nextCursor;
        }
    }
}
