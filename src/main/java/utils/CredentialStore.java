package utils;

import android.content.Context;

/** The account last signed in on this device: the device id it used and its user id. */
public class CredentialStore {

    public static void saveCredentials(Context context, String deviceId, int userId) {
        context.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit()
                .putString("device_id", deviceId).putInt("user_id", userId).apply();
    }
}
