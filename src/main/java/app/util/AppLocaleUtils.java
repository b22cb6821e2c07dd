package app.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import app.core.AppConfig;

public class AppLocaleUtils {

    /** The app's language, which may differ from the device's. */
    public static String getLanguageCode(Context context) {
        return AppConfig.getInstance().getLanguage(context);
    }

    /** The context with the app's language in its configuration. */
    public static Context wrapContext(Context base) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        applyLocale(base, configuration);
        return base.createConfigurationContext(configuration);
    }

    public static void applyLocale(Context context, Configuration configuration) {
        configuration.setLocale(new Locale(getLanguageCode(context)));
    }
}
