package logging;

import android.util.Log;

/** The app's logger: debug messages and errors go to logcat. */
public final class Logger {
    private static final String TAG = "Logger";
    public static final Logger instance = new Logger();

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
