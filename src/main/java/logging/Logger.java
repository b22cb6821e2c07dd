package logging;

import timber.log.Timber;

/** The app's logger: debug messages and errors go to the log through Timber. */
public final class Logger {
    public static final Logger instance = new Logger();

    public static void log(String message) {
        Timber.d(message);
    }

    public void error(Throwable throwable) {
        Timber.e(throwable);
    }
}
