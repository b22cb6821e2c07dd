package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.innovate.SingaporeSocial.R;

import dialogs.NoNetworkDialogFragment;

public class DialogUtils {

    /** An alert with one OK button; listener (may be null) gets its click. */
    public static void showAlert(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.tw_ok, listener)
                .show();
    }

    /** A message with one OK button; listener (may be null) gets its click. */
    public static void showMessage(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.tw_ok, listener).show();
    }

    /** OK runs onConfirm, Cancel onCancel (either may be null), each with the button it came from. */
    public static void showConfirmDialog(Context context, String title, String message, View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.tw_ok, null).setNegativeButton(android.R.string.cancel, null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> { dialog.dismiss(); if (onConfirm != null) onConfirm.onClick(v); });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> { dialog.dismiss(); if (onCancel != null) onCancel.onClick(v); });
    }

    /** An error alert titled "Error" with one OK button. */
    public static void showErrorDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        showAlert(activity, activity.getString(R.string.tw_error), message, listener);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showMessageDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        showAlert(activity, title, message, listener);
    }

    /** Not cancelable: Retry runs onRetry, Cancel onCancel (either may be null). */
    public static void showRetryDialog(Context context, String title, String message, View.OnClickListener onRetry, View.OnClickListener onCancel) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.tw_retry, null).setNegativeButton(android.R.string.cancel, null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> { dialog.dismiss(); if (onRetry != null) onRetry.onClick(v); });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> { dialog.dismiss(); if (onCancel != null) onCancel.onClick(v); });
    }

    /** Tagged with its class name, by which the screen finds and dismisses it. */
    public static void showNoNetworkDialog(FragmentActivity activity, String message) {
        NoNetworkDialogFragment.newInstance(message).show(activity.getSupportFragmentManager(), NoNetworkDialogFragment.class.getName());
    }

    /** Tells the user of a new match; onDismiss runs however the dialog closes. */
    public static void showMatchedDialog(Activity activity, int otherUserId, int otherInboxUserId, String photoUrl, Runnable onDismiss) {
        new AlertDialog.Builder(activity).setMessage(R.string.inbox_message_you_two_have_been_matched)
                .setPositiveButton(R.string.tw_ok, null).setOnDismissListener(d -> onDismiss.run()).show();
    }
}
