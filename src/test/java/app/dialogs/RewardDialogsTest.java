/*
 * Shows the power filter prompt and the confetti dialog on an activity built for each test. The
 * show helper idles 200 ms of main-looper time so that the dialog and any delayed setup are in
 * place. The filter test checks which button starts the power account screen and that both buttons
 * close the prompt. The confetti test checks how many pieces fill the container and that closing
 * empties it.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** The power filter prompt and the confetti shown for a reward. */
@RunWith(RobolectricTestRunner.class)
public class RewardDialogsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private <T extends DialogFragment> T show(T dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return dialog;
    }

    @Test
    public void thePowerFilterOpensThePowerAccountScreenOrJustCloses() {
        PowerFilterDialogFragment filter = show(PowerFilterDialogFragment.newInstance());
        filter.requireView().findViewById(R.id.filterButton).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(filter.isAdded());
        // getNextStartedActivity also removes the intent it returns, so the later null check sees
        // only what the cancel button started.
        assertEquals(PowerAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        filter = show(PowerFilterDialogFragment.newInstance());
        filter.requireView().findViewById(R.id.cancelButton).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(filter.isAdded());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void confettiFliesAfterAMomentUntilClosed() {
        // Pausing the choreographer keeps animation frames from running while the pieces are
        // counted.
        ShadowChoreographer.setPaused(true);
        ConfettiDialogFragment confetti = show(new ConfettiDialogFragment());
        ViewGroup container = confetti.requireView().findViewById(R.id.confettiContainer);
        assertEquals(95 + 95 + 105 + 95 + 100, container.getChildCount());
        confetti.requireView().findViewById(R.id.closeButton).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(confetti.isAdded());
        // The container reference outlives the closed dialog, and it must be empty once the dialog
        // is closed.
        assertEquals(0, container.getChildCount());
    }
}
