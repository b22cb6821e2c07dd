package session;

import android.content.Context;

import app.util.FeedManager;

/** Remembers whether the user has acted on a profile, which makes the ad-loading dialog due. */
public class AppState {
    private static final AppState INSTANCE = new AppState();
    private static final String PREFS = "app_state";

    public static AppState getInstance() {
        return INSTANCE;
    }

    public void setInteracted(Context context, boolean interacted) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("interacted", interacted).apply();
    }

    public boolean isInteracted(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("interacted", false);
    }

    /** True once the user has interacted while a loading dialog is pending and none is shown. */
    public boolean shouldShowDialog(Context context) {
        FeedManager feedManager = FeedManager.getInstance();
        return isInteracted(context) && feedManager.isDialogPending() && !feedManager.isDialogShown();
    }
}
