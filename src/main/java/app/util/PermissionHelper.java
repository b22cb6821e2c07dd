/*
 * Checks and requests runtime permissions and keeps a per-permission "first request" flag in
 * private shared preferences. requestPermission answers at once when the permission is already
 * held; otherwise it registers a one-off launcher with the activity's result registry and calls
 * back on the answer. requestPermissions instead leaves the answer to the activity's
 * onRequestPermissionsResult, which allGranted can read.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.concurrent.atomic.AtomicReference;

/** Asks for runtime permissions and remembers which have been asked for before. */
public class PermissionHelper {
    private static final String PREFS = "permission_requests";

    /**
     * A permission never stored reads as true, so it counts as a first request until
     * setFirstRequest stores false.
     */
    public static boolean isFirstRequest(Context context, String permission) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(permission, true);
    }

    public static void setFirstRequest(Context context, String permission, boolean first) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(permission, first).apply();
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for one permission (through the activity's result registry) and tells callback the answer. */
    public static void requestPermission(Activity activity, String permission, int requestCode, PermissionCallback callback) {
        // An already held permission calls onGranted synchronously, with no system prompt.
        if (hasPermission(activity, permission)) {
            callback.onGranted();
            return;
        }
        // The holder lets the result lambda reach the launcher it is being registered with, which
        // doesn't exist yet when the lambda is written.
        AtomicReference<ActivityResultLauncher<String>> launcher = new AtomicReference<>();
        // The key joins requestCode and permission, so two different requests get different
        // registrations. The activity must be a ComponentActivity or the cast throws.
        launcher.set(((ComponentActivity) activity).getActivityResultRegistry().register("permission_" + requestCode + "_" + permission,
                new ActivityResultContracts.RequestPermission(), granted -> {
                    // Unregistering on the first answer frees the key and drops the callback.
                    launcher.get().unregister();
                    if (granted) callback.onGranted(); else callback.onDenied();
                }));
        launcher.get().launch(permission);
    }

    /** The answer comes to the activity's onRequestPermissionsResult with requestCode. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** True when there is at least one result and every one is a grant. */
    public static boolean allGranted(int[] grantResults) {
        // An empty result array counts as not granted.
        if (grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
