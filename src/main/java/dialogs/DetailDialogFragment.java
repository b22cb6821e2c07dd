/*
 * The state, title and detail text go into the arguments in newInstance and are read back when the
 * dialog is built. Two callbacks tell the host how it ended: onClose for the OK button, onDismiss
 * for a cancel by back press or an outside touch. getState lets the host learn which setting a
 * shown dialog belongs to.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** Shows a setting's details; the host hears whether it was closed by its button or dismissed. */
public class DetailDialogFragment extends DialogFragment {

    /**
     * Both are plain fields, lost if the system recreates the fragment; every call site checks for
     * null.
     */
    private View.OnClickListener onDismiss;
    private View.OnClickListener onClose;

    public static DetailDialogFragment newInstance(int state, String title, String detail) {
        DetailDialogFragment fragment = new DetailDialogFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("title", title);
        args.putString("detail", detail);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the state given to newInstance; requireArguments throws if the fragment was built
     * without them.
     */
    public int getState() {
        return requireArguments().getInt("state");
    }

    public void setOnDismissListener(View.OnClickListener listener) {
        onDismiss = listener;
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        onClose = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("detail"))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The button that was pressed is handed on as the clicked View; a cancel never
                    // reaches this handler.
                    if (onClose != null) onClose.onClick(((AlertDialog) dialog).getButton(which));
                })
                .create();
    }

    /**
     * Called for back press or an outside touch, not for the OK button, so the host hears exactly
     * one of the two callbacks.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // There is no button here, so the dialog window's decor view is passed as the View
        // argument.
        if (onDismiss != null) onDismiss.onClick(((Dialog) dialog).getWindow().getDecorView());
    }
}
