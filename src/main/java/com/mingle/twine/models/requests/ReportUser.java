/*
 * Report request body whose values are all fixed in the constructor, with no setters; the Base
 * constructor adds device_id and token.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/** Report of a feed user: what is reported, the reason and sub-reason codes and optional text. */
public class ReportUser extends Base {
    @SerializedName("user_id")
    private int userId;
    @SerializedName("reported_id")
    private String reportedId;
    @SerializedName("reason")
    private String reason;
    @SerializedName("sub_reason")
    private String subReason;
    @SerializedName("free_text")
    private String freeText;

    /**
     * userId is an int while reportedId is a string; reason, subReason and freeText may be null
     * and are then left out by default Gson.
     */
    public ReportUser(Context context, int userId, String reportedId, String reason, String subReason, String freeText) {
        super(context);
        this.userId = userId;
        this.reportedId = reportedId;
        this.reason = reason;
        this.subReason = subReason;
        this.freeText = freeText;
    }
}
