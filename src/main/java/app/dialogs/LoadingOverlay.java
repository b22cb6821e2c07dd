/*
 * Builds a plain dialog around a padded, centered TextView with the icon above the message, on
 * whatever activity the application reports as visible. The dialog is kept in one static field, so
 * show and hide act on the same notice. Calling show again first dismisses the previous notice, so
 * its dismiss listener runs before the new one appears.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.mingle.twine.TwineApplication;

/** A wait notice with an icon over the screen on view, one at a time; back closes it. */
public class LoadingOverlay {
    /**
     * The one notice on screen, or null after hide; it is shared by every caller of this class.
     */
    private static Dialog dialog;

    public static void show(String message, @DrawableRes int icon, DialogInterface.OnDismissListener onDismiss) {
        Activity activity = TwineApplication.getInstance().getVisibleActivity();
        // With no visible activity nothing is shown, and onDismiss never runs.
        if (activity == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        TextView text = new TextView(activity);
        // 24 dp in pixels, e.g. 48 px at density 2.0.
        int padding = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        text.setText(message);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(text);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }

    /** Closes the notice, if one is showing. */
    public static void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
