/*
 * Title and message travel in the fragment arguments, so they survive the fragment being
 * recreated. The click listener is a plain field set after newInstance. The OK button hands its
 * own Button view to that listener, and the AlertDialog then closes itself.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;

/** A title, a message and one OK button, which runs the listener and closes the dialog. */
public class MessageDialog extends DialogFragment {
    /**
     * Not kept in the arguments: a recreated dialog has no listener, and OK then only closes it.
     */
    private View.OnClickListener buttonListener;

    public static MessageDialog newInstance(String message) {
        // The one-argument form uses an empty title.
        return newInstance("", message);
    }

    public static MessageDialog newInstance(String title, String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.tw_ok, this::onButton)
                .create();
    }

    private void onButton(DialogInterface dialog, int which) {
        if (buttonListener != null) {
            // which is the positive button here, so getButton returns the OK button's view.
            buttonListener.onClick(((AlertDialog) dialog).getButton(which));
        }
    }
}
