package app.util;

import android.content.Context;

/** Remembers which permissions have been asked for before. */
public class PermissionHelper {
    private static final String PREFS = "permission_requests";

    public static boolean isFirstRequest(Context context, String permission) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(permission, true);
    }

    public static void setFirstRequest(Context context, String permission, boolean first) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(permission, first).apply();
    }
}
