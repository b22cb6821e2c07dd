/*
 * Builds a one-button alert from fixed title and message resources. The OK button has no listener,
 * so tapping it only dismisses the dialog, and no arguments bundle is needed.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;

/** Greets a new user and tells how the Meet cards work. */
public class WelcomeDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.tw_welcome_title)
                .setMessage(R.string.tw_welcome_message)
                .setPositiveButton(R.string.tw_ok, null)
                .create();
    }
}
