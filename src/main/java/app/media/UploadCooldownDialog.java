package app.media;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;

import java.util.Date;

import app.util.DateParser;
import dates.DateFormatter;

/**
 * Tells the user that uploads are blocked until a date (the server's form). Callers post it on the
 * EventBus for the resumed screen to show.
 */
public class UploadCooldownDialog extends DialogFragment {

    public static UploadCooldownDialog newInstance(String blockedUntil) {
        Bundle args = new Bundle();
        args.putString("blocked_until", blockedUntil);
        UploadCooldownDialog dialog = new UploadCooldownDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Date until = DateParser.parse(requireArguments().getString("blocked_until"));
        String when = until != null ? DateFormatter.format(until, "MMM dd, yyyy HH:mm") : "";
        return new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.tw_upload_cooldown_message, when))
                .setPositiveButton(R.string.tw_ok, null)
                .create();
    }
}
