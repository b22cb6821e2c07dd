/*
 * Exercises the small confirm and notice dialogs on an activity built for each test. Each dialog
 * is shown under the tag "dialog", and the main looper is idled after every show and click. That
 * way fragment transactions have finished before isShown checks whether the tag is still attached.
 * The int field calls counts listener invocations, which tells a dismissing button apart from one
 * that only notifies. Other tests pin text formatting, the dialog restored after activity
 * recreation, and a preference written by a checkbox.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ConfirmAndNoticeDialogsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Incremented by each listener under test; JUnit makes a new test instance per method, so it
     * starts at zero in every test.
     */
    private int calls;

    /**
     * Shows the dialog and idles the main looper so its view exists before requireView is called.
     */
    private <T extends DialogFragment> T show(T dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * True while a fragment tagged "dialog" is attached; once a dismiss has run, the lookup gives
     * null.
     */
    private boolean isShown() {
        return activity.getSupportFragmentManager().findFragmentByTag("dialog") != null;
    }

    private String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() {
        // The session manager is a shared singleton, so a user saved by one test would otherwise
        // carry over into later tests.
        SessionManager.getInstance().saveUser(null);
    }

    @Test
    public void confirmDialogCallsListenerAndCloses() {
        ConfirmDialog dialog = ConfirmDialog.newInstance();
        dialog.setListener(() -> calls++);
        show(dialog);
        click(dialog, R.id.confirmButton);
        assertEquals(1, calls);
        assertFalse(isShown());
    }

    @Test
    public void confirmDialogFragmentClosesThenConfirms() {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setListener(() -> calls++);
        // Here the close button itself runs the listener and dismisses the dialog.
        click(show(dialog), R.id.closeButton);
        assertEquals(1, calls);
        assertFalse(isShown());
    }

    @Test
    public void deleteAccountOkConfirmsAndCancelOnlyCloses() {
        DeleteAccountDialog dialog = DeleteAccountDialog.newInstance();
        dialog.setOnConfirmListener(v -> calls++);
        show(dialog);
        // The dialog is not cancelable, so only its two buttons can close it.
        assertFalse(dialog.isCancelable());
        click(dialog, R.id.btn_ok);
        assertEquals(1, calls);
        assertFalse(isShown());

        DeleteAccountDialog other = DeleteAccountDialog.newInstance();
        other.setOnConfirmListener(v -> calls++);
        // Cancel closes the second dialog without calling its listener, so the count stays at the
        // one from the first dialog's OK.
        click(show(other), R.id.btn_cancel);
        assertEquals(1, calls);
        assertFalse(isShown());
    }

    @Test
    public void discountExpiredClosesOnClose() {
        click(show(new DiscountExpiredDialogFragment()), R.id.closeButton);
        assertFalse(isShown());
    }

    @Test
    public void freeChatWithTitleShowsCancelAndActionAndListenerKeepsItOpen() {
        FreeChatConfirmDialog dialog = show(new FreeChatConfirmDialog("Chat", "Free chat?", true, true));
        View view = dialog.requireView();
        assertEquals("Free chat?", text(dialog, R.id.tvMessage));
        assertEquals(View.VISIBLE, view.findViewById(R.id.btnConfirm).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btnCancel).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btnOk).getVisibility());
        dialog.setOnConfirmListener(v -> calls++);
        click(dialog, R.id.btnConfirm);
        assertEquals(1, calls);
        // Confirm calls the listener but leaves the dialog open; only cancel closes it.
        assertTrue(isShown());
        click(dialog, R.id.btnCancel);
        assertFalse(isShown());
    }

    @Test
    public void freeChatWithoutTitleShowsOnlyOk() {
        FreeChatConfirmDialog dialog = show(new FreeChatConfirmDialog("Chat", "Free chat?", false, true));
        // With these arguments a back press does not close the dialog, as the next assertion
        // shows.
        dialog.requireDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(isShown());
        View view = dialog.requireView();
        assertEquals(View.GONE, view.findViewById(R.id.tvTitle).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btnConfirm).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btnCancel).getVisibility());
        click(dialog, R.id.btnOk);
        assertFalse(isShown());
    }

    @Test
    public void freeChatComesBackWithItsTextsAndButtonsWhenTheScreenIsRecreated() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        new FreeChatConfirmDialog("Chat", "Free chat?", true, false).show(screen.get().getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        // Recreating the activity tears the dialog down and lets the fragment manager restore it
        // under the same tag, so the restored instance must show the same message and button
        // visibility as the one first shown.
        screen.recreate();
        DialogFragment dialog = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Free chat?", text(dialog, R.id.tvMessage));
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.btnConfirm).getVisibility());
    }

    @Test
    public void maintenanceShowsFormattedTimesAndButtonsDoNotClose() {
        TimeZone zone = TimeZone.getDefault();
        // Formatting depends on the default time zone, so it is pinned to UTC for the expected
        // strings and put back in finally for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 2024-03-05 13:05 and 15:30 UTC.
            MaintenanceDialog dialog = show(MaintenanceDialog.newInstance("Down for upkeep", 1709643900000L, 1709652600000L));
            assertEquals("Down for upkeep", text(dialog, R.id.tvErrorMessage));
            assertEquals("Start: 2024/03/05 13:05", text(dialog, R.id.tvStartTime));
            assertEquals("End: 2024/03/05 15:30", text(dialog, R.id.tvEndTime));
            dialog.setOnPrimaryClickListener(v -> calls++);
            click(dialog, R.id.btnPrimary);
            // The primary button notifies the listener once; the secondary button neither notifies
            // it nor closes the dialog.
            click(dialog, R.id.btnSecondary);
            assertEquals(1, calls);
            assertTrue(isShown());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void remindInfoShowsCostAndRemembersCheckbox() {
        User user = new User();
        user.setId(3);
        // The channel settings give remind_credits 5, which the title shows as "5 coins"; with
        // "female" passed in, the title says "her".
        user.setChannelSettings(new Gson().fromJson("{\"spend_credit_rules\":{\"remind_credits\":5}}", ChannelSettings.class));
        SessionManager.getInstance().saveUser(user);

        RemindInfoDialog dialog = RemindInfoDialog.newInstance("female");
        dialog.setListener(v -> calls++);
        show(dialog);
        assertEquals("Remind her to reply for 5 coins?", text(dialog, R.id.titleText));
        // Tapping the label rather than the box checks it and stores remind_info_checked as true
        // in the app_config preferences.
        click(dialog, R.id.checkBoxLabel);
        assertTrue(((CheckBox) dialog.requireView().findViewById(R.id.checkBox)).isChecked());
        assertTrue(activity.getSharedPreferences("app_config", Context.MODE_PRIVATE)
                .getBoolean("remind_info_checked", false));

        // Moves the clock 300 ms ahead before OK is tapped; the test then expects the tap to reach
        // the listener exactly once.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 300);
        click(dialog, R.id.okButton);
        assertEquals(1, calls);
        assertFalse(isShown());
    }
}
