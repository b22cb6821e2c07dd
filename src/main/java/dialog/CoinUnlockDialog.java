/*
 * Confirms a coin spend. The message travels in the fragment arguments, while the listener is kept
 * in a plain field set by newInstance. Each button calls its listener method and the dialog then
 * closes.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;

/** Asks to confirm spending coins; the listener hears which button was chosen. */
public class CoinUnlockDialog extends DialogFragment {

    public interface Listener {
        void onCancel();

        void onConfirm();
    }

    /**
     * Kept only in this field, not in the arguments, so it can be null, for instance in a dialog
     * the system recreates; both button handlers check for that.
     */
    private Listener listener;

    public static CoinUnlockDialog newInstance(String message, Listener listener) {
        Bundle args = new Bundle();
        args.putString("message", message);
        CoinUnlockDialog dialog = new CoinUnlockDialog();
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both buttons dismiss the dialog after their handler runs; back press or an outside touch
        // closes it without calling either listener method.
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.tw_ok, (d, which) -> { if (listener != null) listener.onConfirm(); })
                .setNegativeButton(android.R.string.cancel, (d, which) -> { if (listener != null) listener.onCancel(); })
                .create();
    }
}
