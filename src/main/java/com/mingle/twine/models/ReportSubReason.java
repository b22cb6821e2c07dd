/*
 * A Gson model of one sub-reason under a ReportReason. It holds a type, a code and whether free
 * text is allowed; that flag reads false when missing.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

public class ReportSubReason {
    @SerializedName("type")
    private String type;
    @SerializedName("code")
    private String code;
    @SerializedName("free_text_allowed")
    private boolean freeTextAllowed;

    public String getType() { return type; }
    public String getCode() { return code; }
    public boolean isFreeTextAllowed() { return freeTextAllowed; }
}
