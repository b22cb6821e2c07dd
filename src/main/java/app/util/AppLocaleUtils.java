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

    /** The app's locale as a language tag, e.g. "en". */
    public static String getLocale(Context context) {
        return new Locale(getLanguageCode(context)).toLanguageTag();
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

    /** The languages the app offers, as codes. */
    public static String[] getLanguages() {
        return new String[]{"en", "zh", "ms", "ta"};
    }

    public static String getCurrentLanguage(Context context) {
        return getLanguageCode(context);
    }

    /** The language's name in that language. */
    public static String getDisplayName(String language) {
        Locale locale = new Locale(language);
        return locale.getDisplayName(locale);
    }

    public static void setLanguage(Context context, String language) {
        AppConfig.getInstance().setLanguage(context, language);
    }
}
