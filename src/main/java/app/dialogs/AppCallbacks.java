/*
 * Listens to activity lifecycle events across the app. On every activity pause it asks FeedManager
 * to save the last active time in the background. All other callbacks are left empty.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.util.FeedManager;

/** Set by the main screen on the application: stores the time the user last left a screen. */
public class AppCallbacks implements Application.ActivityLifecycleCallbacks {
    private final Context context;

    public AppCallbacks(Activity activity) {
        // Keeps only the application context, so holding this listener does not hold the activity
        // that created it.
        context = activity.getApplicationContext();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Runs for every paused activity, not just the one that registered the listener.
        FeedManager.getInstance().saveLastActiveTimeAsync(context);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
