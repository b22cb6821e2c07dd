/*
 * Shows a message-only alert and schedules finish on the main looper after the milliseconds passed
 * to newInstance. finish shows the interstitial through AdManager if the fragment still has an
 * activity, dismisses the dialog and then runs the host's onFinished callback. onDestroy clears
 * every pending callback on the handler, so a dialog destroyed before the delay ends never reaches
 * finish.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;

import actions.BaseClickAction;
import ads.AdManager;

/** Tells the user an ad is coming, then after the wait shows the interstitial and closes. */
public class WaitDialog extends DialogFragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable onFinished;

    public static WaitDialog newInstance(long millis) {
        WaitDialog dialog = new WaitDialog();
        Bundle args = new Bundle();
        args.putLong("millis", millis);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        handler.postDelayed(this::finish, requireArguments().getLong("millis"));
        return new AlertDialog.Builder(requireContext()).setMessage(R.string.tw_ad_coming).create();
    }

    private void finish() {
        if (getActivity() != null) AdManager.showInterstitial(getActivity(), new BaseClickAction());
        // Allowing state loss lets this run even when the timer fires after the host activity has
        // saved its state.
        dismissAllowingStateLoss();
        if (onFinished != null) onFinished.run();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
