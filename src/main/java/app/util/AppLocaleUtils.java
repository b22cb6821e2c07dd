package app.util;

import android.content.Context;

import app.core.AppConfig;

public class AppLocaleUtils {

    /** The app's language, which may differ from the device's. */
    public static String getLanguageCode(Context context) {
        return AppConfig.getInstance().getLanguage(context);
    }
}
