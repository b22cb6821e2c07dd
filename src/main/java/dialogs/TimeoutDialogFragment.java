/*
 * Shows a spinner for the number of milliseconds given to newInstance, then runs the timeout steps
 * and closes itself. The timer starts when the dialog is built and is cancelled in onDestroy. The
 * listener and click action are plain fields set by the host before showing.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import actions.BaseClickAction;
import ads.AdManager;

/** Waits the given time, then shows the interstitial and lets the click action go on. */
public class TimeoutDialogFragment extends DialogFragment {

    public interface OnTimeoutListener {
        void onTimeout();
    }

    /**
     * Bound to the main looper, so onTimeout runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTimeoutListener onTimeoutListener;
    private BaseClickAction clickAction;

    public static TimeoutDialogFragment newInstance(long millis) {
        TimeoutDialogFragment fragment = new TimeoutDialogFragment();
        Bundle args = new Bundle();
        args.putLong("millis", millis);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnTimeoutListener(OnTimeoutListener listener) {
        onTimeoutListener = listener;
    }

    public void setClickAction(BaseClickAction clickAction) {
        this.clickAction = clickAction;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The wait restarts in full whenever the dialog is built again, for example after the
        // system recreates the fragment.
        handler.postDelayed(this::onTimeout, requireArguments().getLong("millis"));
        return new AlertDialog.Builder(requireContext()).setView(new ProgressBar(requireContext())).create();
    }

    /**
     * Order matters: the listener first, then the interstitial, then proceed; an exception from
     * proceed is printed and swallowed so the dialog still closes.
     */
    private void onTimeout() {
        if (onTimeoutListener != null) {
            onTimeoutListener.onTimeout();
        }
        if (clickAction != null) {
            AdManager.showInterstitial(requireActivity(), clickAction);
            try {
                clickAction.proceed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Allows state loss because the timer can fire after the host's state was saved, when a
        // plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Drops a pending timeout so onTimeout never runs after destruction, where requireActivity
        // would throw.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
