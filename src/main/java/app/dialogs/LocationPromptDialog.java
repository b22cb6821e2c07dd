/*
 * Keeps a single flag in private preferences: shouldShow answers true until the dialog has once
 * been built, and onCreateDialog sets the flag. A host that checks shouldShow first therefore
 * shows the dialog once. The typed name reaches the hosting activity only through the Listener
 * interface.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;

/** Asks a user without a profile text for a username, once; the host screen (a Listener) saves it. */
public class LocationPromptDialog extends DialogFragment {
    private static final String PREFS = "profile_prompt";

    public interface Listener {
        void onProfileUpdated(String username);
    }

    public static boolean shouldShow(Context context) {
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("shown", false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag is written as soon as the dialog is created, so cancelling or dismissing it
        // still counts as shown.
        requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("shown", true).apply();
        EditText input = new EditText(requireContext());
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.tw_username_prompt)
                .setView(input)
                .setPositiveButton(R.string.tw_ok, (d, w) -> {
                    // Nothing is passed on when the field is empty or the activity is not a
                    // Listener; the dialog still closes.
                    if (getActivity() instanceof Listener && input.length() > 0) {
                        ((Listener) getActivity()).onProfileUpdated(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
