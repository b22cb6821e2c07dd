package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.FeedManager;

/** A spinner shown while an ad loads after a profile action; FeedManager knows while it shows. */
public class AdLoadingDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FeedManager.getInstance().setDialogShown(true);
        return new AlertDialog.Builder(requireContext()).setView(new ProgressBar(requireContext())).create();
    }

    @Override
    public void onDestroy() {
        FeedManager.getInstance().setDialogShown(false);
        super.onDestroy();
    }
}
