/*
 * Server answer holding one count, which reads 0 when missing.
 */
package com.mingle.twine.models.response;

import com.google.gson.annotations.SerializedName;

public class MyFansCountResponse {
    @SerializedName("count")
    private int count;

    public int getCount() {
        return count;
    }
}
