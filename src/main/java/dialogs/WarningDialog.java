/*
 * Builds a one-button warning alert whose message depends on the last_level argument: true picks
 * the last-level text, false the regular one. The host creates it with newInstance and registers
 * onAccepted, which runs when the accept button is tapped. With no callback set, the button only
 * closes the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;

/** Warns a user whom others reported, blocked or unmatched; the last level says the account may be banned. */
public class WarningDialog extends DialogFragment {
    private Runnable onAccepted;

    public static WarningDialog newInstance(boolean lastLevel) {
        WarningDialog dialog = new WarningDialog();
        Bundle args = new Bundle();
        args.putBoolean("last_level", lastLevel);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnAccepted(Runnable onAccepted) {
        this.onAccepted = onAccepted;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean lastLevel = requireArguments().getBoolean("last_level");
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.tw_warning_title)
                .setMessage(lastLevel ? R.string.tw_warning_last_message : R.string.tw_warning_message)
                .setPositiveButton(R.string.tw_warning_accept, (d, w) -> {
                    // onAccepted is read at tap time, not when the dialog is built, so a callback
                    // set after showing still runs.
                    if (onAccepted != null) onAccepted.run();
                })
                .create();
    }
}
