/*
 * One shared queue of dialog fragments, shown one at a time on the visible activity. enqueue
 * registers this object for activity lifecycle callbacks once, adds the dialog and posts showNext
 * to the main looper. showNext shows the head of the queue and watches it. When that dialog is
 * destroyed, the next one is tried. Every activity resume posts showNext again, so held-back
 * dialogs appear on the next screen that can show them.
 */
package utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.mingle.twine.TwineApplication;

import java.util.ArrayDeque;

/**
 * Shows queued dialogs one at a time on the screen in front, each after the one before it is gone.
 * While no screen can show one, the next resumed screen shows it.
 */
public class DialogQueue implements Application.ActivityLifecycleCallbacks {
    private static final DialogQueue INSTANCE = new DialogQueue();

    private final ArrayDeque<DialogFragment> queue = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DialogFragment showing;
    private boolean watching;

    public static DialogQueue getInstance() {
        return INSTANCE;
    }

    public void enqueue(DialogFragment dialog) {
        if (!watching) {
            watching = true;
            TwineApplication.getInstance().registerActivityLifecycleCallbacks(this);
        }
        queue.add(dialog);
        // Posting runs showNext on the main thread after the current work rather than inside the
        // caller.
        handler.post(this::showNext);
    }

    private void showNext() {
        Activity activity = TwineApplication.getInstance().getVisibleActivity();
        // Nothing is shown while a dialog is up, while the queue is empty, while the visible
        // activity is not a FragmentActivity, or after its state has been saved. A show then would
        // commit a fragment transaction after onSaveInstanceState, which throws.
        if (showing != null || queue.isEmpty() || !(activity instanceof FragmentActivity)
                || ((FragmentActivity) activity).getSupportFragmentManager().isStateSaved()) return;
        showing = queue.poll();
        // The observer is added before show. Its ON_DESTROY clears showing and immediately tries
        // the next dialog.
        showing.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                showing = null;
                showNext();
            }
        });
        // The tag is the dialog's class name, so two queued dialogs of the same class get the same
        // tag.
        showing.show(((FragmentActivity) activity).getSupportFragmentManager(), showing.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        handler.post(this::showNext);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
