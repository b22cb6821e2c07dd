/*
 * Drives two user flows under Robolectric against the server set up by ServerTestBase: the
 * discount offer snackbar on the first screen, which leads to the random reward screen and on to
 * the power account, and the blocked users list, where one user is unblocked. Screens.follow turns
 * an intent into a running activity, so each test moves from screen to screen by following the
 * intent the previous screen started. The helpers find and findList search the view tree
 * depth-first. The click helper pairs a click with a second of main-looper time, so posted work
 * and started activities exist before the next assertion.
 */
package com.mingle.twine.activities.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.models.DiscountReward;
import com.mingle.twine.models.User;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.dialogs.DiscountExpiredDialogFragment;
import app.user.ApiClient;
import app.util.FeedManager;
import launcher.Screens;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import server.ServerTestBase;
import session.SessionManager;

/** The random reward screen reached from the offer the app gets at its start, and the blocked users screen. */
@RunWith(RobolectricTestRunner.class)
public class RewardAndBlockedScreensTest extends ServerTestBase {
    @Subscribe
    public void onEvent(Object event) {
    }

    /**
     * Depth-first search by id that checks the view itself before its children and returns the
     * first match in child order, or null when nothing in the subtree has the id.
     */
    private static View find(View view, int id) {
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(View view) {
        view.performClick();
        // Runs the main-looper tasks due within the next second, so delayed work the click posted
        // has run before the caller checks anything.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void theOfferFromTheStartOpensTheRewardScreenAndThenThePowerAccount() throws Exception {
        signUp("Mia");
        // With a signed-up session the splash screen is followed to the screen that shows the
        // offer snackbar.
        Activity main = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        // Searched from the decor view, so the snackbar's text is found wherever the snackbar is
        // attached in the window.
        TextView offer = (TextView) find(main.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(R.string.tw_random_discount_offer_msg), offer.getText().toString());
        // Two levels above the snackbar text is the snackbar's own layout, which takes the click
        // that starts the reward screen.
        click((View) offer.getParent().getParent());

        Activity reward = Screens.follow(shadowOf(main).getNextStartedActivity());
        assertTrue(reward instanceof RandomRewardActivity);
        TextView message = reward.findViewById(R.id.tvMessage);
        // The reward message is expected to include the number 30.
        assertTrue(message.getText().toString().contains("30"));
        click(message);
        // Tapping the message on a live offer starts the power account screen; only the target
        // class name is checked.
        assertEquals(PowerAccountActivity.class.getName(), shadowOf(reward).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredOfferShowsTheExpiredDialog() throws Exception {
        User mia = signUp("Mia");
        // Replaces the user's reward with one parsed from JSON whose end time lies in the past, so
        // the offer counts as expired.
        mia.setDiscountReward(new Gson().fromJson("{\"discount_percent\":30,\"quantity\":1,\"end_time\":\"2020-01-01T00:00:00+0000\"}", DiscountReward.class));
        SessionManager.getInstance().saveUser(mia);
        // Saves the changed user, then asks FeedManager to reload the reward status, so the reward
        // screen opened next works from this expired reward.
        FeedManager.getInstance().loadRandomRewardStatus(RuntimeEnvironment.getApplication());
        RandomRewardActivity reward = (RandomRewardActivity) Screens.follow(RandomRewardActivity.newIntent(RuntimeEnvironment.getApplication(), "test"));
        click(reward.findViewById(R.id.tvMessage));

        // The expired dialog is looked up with its simple class name as the fragment tag.
        DialogFragment expired = (DialogFragment) reward.getSupportFragmentManager().findFragmentByTag(DiscountExpiredDialogFragment.class.getSimpleName());
        assertNotNull(expired);
        // No activity is started: an expired offer does not lead to the power account.
        assertEquals(null, shadowOf(reward).getNextStartedActivity());
        click(expired.requireView().findViewById(R.id.closeButton));
        // After the close button the dialog fragment is no longer added to its manager.
        assertFalse(expired.isAdded());
    }

    @Test
    public void blockedUsersAreListedByNameAndOneIsUnblocked() throws Exception {
        User bob = signUp("Bob");
        User mia = signUp("Mia");
        // Blocks the first user through the API client and waits for the call to finish.
        ApiClient.getInstance().blockUser(bob.getId()).blockingAwait();
        // Fetches the second user again from the server and saves it in the session, so the
        // blocked ids the screen reads include the new block.
        SessionManager.getInstance().saveUser(ApiClient.getInstance().fetchUser(mia.getId(), new HashMap<>()).blockingGet());
        Activity screen = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), InboxBlockedUsersActivity.class));
        assertTrue(Screens.texts(screen).contains(screen.getString(R.string.tw_blocked_users)));
        // findList returns the first ListView under the content layout.
        ListView users = findList(screen.findViewById(R.id.layoutContent));
        assertEquals(1, users.getCount());
        // Each row is a plain TextView holding the blocked user's name.
        assertEquals("Bob", ((TextView) users.getChildAt(0)).getText().toString());

        // Tapping the row opens a confirmation dialog, and its positive button confirms the
        // unblock.
        users.performItemClick(users.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the adapter has dropped the row before the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, users.getCount());
        // The server's copy of the user must also have no blocked ids left, not only the screen's
        // list.
        assertTrue(ApiClient.getInstance().fetchUser(mia.getId(), new HashMap<>()).blockingGet().getBlockedUserIds().length == 0);
    }

    /**
     * Same depth-first walk as find, but it matches on type instead of id; it returns null when
     * the subtree holds no ListView.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
