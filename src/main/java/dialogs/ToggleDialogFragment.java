/*
 * Builds an OK/Cancel alert whose title and message come from the arguments bundle. The bundle
 * also holds an int state, which the host reads back through getState to tell which setting was
 * asked about. The host creates the dialog with newInstance and sets the two listeners. Both
 * buttons route through onButton, which picks a listener by button and passes it the clicked
 * Button view.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A yes/no question about a setting; its state says which one, and the host hears the answer. */
public class ToggleDialogFragment extends DialogFragment {

    /**
     * These live only in fields, not in the arguments, so the host sets them after creating the
     * dialog; either may stay null, and then that button only closes the dialog.
     */
    private View.OnClickListener onPositive;
    private View.OnClickListener onNegative;

    public static ToggleDialogFragment newInstance(int state, String title, String message) {
        ToggleDialogFragment fragment = new ToggleDialogFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * requireArguments throws IllegalStateException if the fragment has no arguments bundle.
     */
    public int getState() {
        return requireArguments().getInt("state");
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        onPositive = listener;
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        onNegative = listener;
    }

    private void onButton(DialogInterface dialog, int which) {
        // Any button other than the positive one selects onNegative; for example, which equal to
        // BUTTON_NEGATIVE picks onNegative.
        View.OnClickListener listener = which == DialogInterface.BUTTON_POSITIVE ? onPositive : onNegative;
        if (listener != null) listener.onClick(((AlertDialog) dialog).getButton(which));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, this::onButton)
                .setNegativeButton(android.R.string.cancel, this::onButton)
                .create();
    }
}
