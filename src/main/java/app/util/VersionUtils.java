package app.util;

import android.os.Build;

public class VersionUtils {

    /** Activity transitions came with API 21. */
    public static boolean supportsTransitions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
