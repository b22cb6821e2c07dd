/*
 * Request body that sends a whole UserSetting nested under user_setting, with its user id repeated
 * at the top level as user_id.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.mingle.twine.models.UserSetting;

/** Sends a user's settings; the user id is taken from them. */
public class UpdateUserSetting extends Base {
    @SerializedName("user_id")
    private int userId;
    @SerializedName("user_setting")
    private UserSetting userSetting;

    public UpdateUserSetting(Context context, UserSetting userSetting) {
        super(context);
        // userSetting must not be null, since it is read here at once.
        this.userId = userSetting.getUserId();
        this.userSetting = userSetting;
    }

    public int getUserId() {
        return userId;
    }
}
