package reporting;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/** Logs an error and reports it to Crashlytics as a non-fatal. */
public class ErrorReporter {

    public static void report(Throwable throwable) {
        Timber.e(throwable);
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
