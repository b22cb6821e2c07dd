/*
 * Every public method builds an event name and string pairs, then goes through log. log reads the
 * static enabled flag on each call and drops the event when it is false. Events without an
 * explicit Context use the application instance; trackUserSignUp passes its own.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;

/** The app's analytics events, logged to Firebase Analytics while enabled. */
public class AnalyticsTracker {
    /**
     * Writable from anywhere and read on every call, so switching it off silences only later
     * events.
     */
    public static boolean enabled = true;

    public static void logScreenView(String screen) {
        log("screen_view", "screen_name", screen);
    }

    public static void trackFromScreen(String screen) {
        log("verify_photo_open", "source", screen);
    }

    public static void trackFeedRequest(String feed) {
        log("feed_request", "feed", feed);
    }

    public static void trackLike(int userId, String event) {
        // The caller supplies the event name; the fixed action value tells likes from charms under
        // the same name.
        log(event, "action", "like", "user_id", String.valueOf(userId));
    }

    public static void trackCharm(int userId, String event) {
        log(event, "action", "charm", "user_id", String.valueOf(userId));
    }

    public static void trackRemind() {
        log("remind");
    }

    public static void trackReport(String type, String reason, String subReason, String freeText) {
        log("report", "type", type, "reason", reason, "sub_reason", subReason, "free_text", freeText);
    }

    public static void trackLookingForChange(String distance, String ageRange) {
        log("looking_for_change", "distance", distance, "age_range", ageRange);
    }

    public static void logSpendCredits(String value) {
        log("spend_credits", "value", value);
    }

    public static void trackOutOfCoinAction(String action, String cause) {
        log("out_of_coin", "action", action, "cause", cause);
    }

    public static void trackPurchaseClicked(String sku, String source) {
        log("purchase_clicked", "sku", sku, "source", source);
    }

    public static void trackPurchaseCompleted(String sku, String source) {
        log("purchase_completed", "sku", sku, "source", source);
    }

    public static void logServerError(String message) {
        log("server_error", "message", message);
    }

    public static void trackSignUpAttempt(String method) {
        log("sign_up_attempt", "method", method);
    }

    public static void trackSignUpStep(String method) {
        log("sign_up_step", "method", method);
    }

    public static void trackUserSignUp(Context context, User user) {
        // user must be non-null; its id is logged as a string.
        log(context, "sign_up", "user_id", String.valueOf(user.getId()), "gender", user.getGender());
    }

    /**
     * Package-private so InteractionTracker logs through the same enabled gate.
     */
    static void log(String event, String... params) {
        log(TwineApplication.getInstance(), event, params);
    }

    /** params are names and values in turn. */
    private static void log(Context context, String event, String... params) {
        if (!enabled) return;
        Bundle bundle = new Bundle();
        // Steps two at a time: params[i] is the key and params[i + 1] its value, so params must
        // hold an even count. For example, ("source", "meet") becomes the single entry
        // source=meet.
        for (int i = 0; i < params.length; i += 2) {
            bundle.putString(params[i], params[i + 1]);
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
