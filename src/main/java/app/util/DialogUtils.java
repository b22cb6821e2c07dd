package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.innovate.SingaporeSocial.R;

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
}
