/*
 * Asks the user to confirm something, with the title and message carried in the arguments. The
 * listener is set separately through setListener and hears either onConfirm or onCancel. A close
 * by back press calls neither.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;

/** Asks the user to confirm a choice; the listener hears which button was pressed. */
public class OptionDialog extends DialogFragment {
    /**
     * Held only in the field, so it is null until setListener is called and after the system
     * recreates the fragment.
     */
    private Listener listener;

    public interface Listener {
        void onCancel();

        void onConfirm();
    }

    public static OptionDialog newInstance(String title, String message) {
        OptionDialog dialog = new OptionDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Call before the dialog is shown; a button pressed without a listener only closes the dialog.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each button runs its handler and then the dialog closes; back press or an outside touch
        // closes it without notifying the listener.
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.tw_ok, (d, w) -> {
                    if (listener != null) listener.onConfirm();
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (listener != null) listener.onCancel();
                })
                .create();
    }
}
