/*
 * Reads the icon resource, title and message from its arguments on each creation, so they are
 * rebuilt after recreation. The OK button has no listener and only closes the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A message with an icon and a title, closed by its OK button. */
public class UnlockMessageDialog extends DialogFragment {

    /**
     * iconId is a drawable resource id, handed to AlertDialog.Builder.setIcon.
     */
    public static UnlockMessageDialog newInstance(int iconId, String title, String message) {
        Bundle args = new Bundle();
        args.putInt("icon", iconId);
        args.putString("title", title);
        args.putString("message", message);
        UnlockMessageDialog dialog = new UnlockMessageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setIcon(args.getInt("icon"))
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
