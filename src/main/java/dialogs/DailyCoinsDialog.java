/*
 * The coin count goes into the arguments in newInstance and is formatted into the message string
 * when the dialog is built. An optional callback runs whenever the dialog goes away, however it
 * was closed.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;

/** Tells the user how many free coins today brought. */
public class DailyCoinsDialog extends DialogFragment {
    /**
     * Kept only in the field, so a dialog the system recreates has none and nothing runs on
     * dismiss.
     */
    private Runnable onDismissed;

    public static DailyCoinsDialog newInstance(int coins) {
        DailyCoinsDialog dialog = new DailyCoinsDialog();
        Bundle args = new Bundle();
        args.putInt("coins", coins);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnDismissed(Runnable onDismissed) {
        this.onDismissed = onDismissed;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The count fills the format argument of the message string; the OK button has no handler
        // and only closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.tw_daily_coins_title)
                .setMessage(getString(R.string.tw_daily_coins_message, requireArguments().getInt("coins")))
                .setPositiveButton(R.string.tw_ok, null)
                .create();
    }

    /**
     * Runs after any close, whether by OK, back press or an outside touch, so onDismissed fires
     * once in each case, after the fragment's own dismiss handling.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissed != null) onDismissed.run();
    }
}
