package app.helpers;

import timber.log.Timber;

/** Writes the app's errors, warnings and debug messages to the log through Timber. */
public class ErrorLogger {

    public static void log(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void log(String tag, String message) {
        Timber.tag(tag).e(message);
    }

    public static void logMessage(String message) {
        Timber.e(message);
    }

    public static void logWarning(Throwable throwable) {
        Timber.w(throwable);
    }

    public static void debug(String format, Object... args) {
        Timber.d(format, args);
    }
}
