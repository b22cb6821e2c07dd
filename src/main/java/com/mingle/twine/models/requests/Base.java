package com.mingle.twine.models.requests;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import session.SessionManager;

/** What every request carries: this device's id and the signed-in user's auth token. */
public class Base {
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("token")
    private String token;

    public Base(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        token = SessionManager.getInstance().getCurrentUser() != null ? SessionManager.getInstance().getCurrentUser().getAuthToken() : null;
    }

    public String getToken() {
        return token;
    }

    /** A new mutable map of the values that are set, for query strings and form bodies. */
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        if (deviceId != null) params.put("device_id", deviceId);
        if (token != null) params.put("token", token);
        return params;
    }
}
