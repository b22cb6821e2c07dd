/*
 * Shows a no-network message passed in through the arguments. Its only button just closes the
 * dialog.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;

/** Says that the network is gone, until the screen dismisses it. */
public class NoNetworkDialogFragment extends DialogFragment {

    /**
     * The message is kept in the arguments, so a dialog the system recreates can still show it.
     */
    public static NoNetworkDialogFragment newInstance(String message) {
        NoNetworkDialogFragment fragment = new NoNetworkDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null handler on the OK button still lets the dialog close when it is pressed.
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.tw_ok, null)
                .create();
    }
}
