package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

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
}
