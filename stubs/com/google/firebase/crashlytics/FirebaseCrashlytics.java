package com.google.firebase.crashlytics;

import android.util.Log;

/** Stands in for Firebase Crashlytics (not served): a recorded non-fatal goes to the log. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "Non-fatal", throwable);
    }
}
