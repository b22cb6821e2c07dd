/*
 * Robolectric tests of two video pages: a video from the video feed, and a video among a user's
 * media. Each test starts the home screen, builds the page from a model and adds it straight to
 * the activity's content container. It then reads the page's private player, handler and progress
 * task through field() to see how playback went. Waits are polling loops that sleep and call idle
 * until the player reaches a state, or is released after a load fails.
 */
package app.feed.ui;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import java.lang.reflect.Field;

import app.user.ApiClient;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.models.FeedVideo;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserVideo;
import launcher.HomeTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The video pages: a video of the video feed, and a video among a user's media. */
@RunWith(RobolectricTestRunner.class)
public class FeedMediaVideoFragmentTest extends HomeTestBase {
    /**
     * Looks the field up only on the owner's own runtime class, since getDeclaredField does not
     * search superclasses; an inherited field would throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aFeedVideoPausedAndResumedBeforeItIsReadyPlaysOnceReady() throws Exception {
        MainActivity main = startHome("Kim");
        // Round-trips the session user through a Gson tree so premium can be set false in settings
        // and saved back through saveUser; a user with no settings object would fail with a
        // NullPointerException here.
        JsonObject me = new Gson().toJsonTree(SessionManager.getInstance().getCurrentUser()).getAsJsonObject();
        me.getAsJsonObject("settings").addProperty("premium", false);
        SessionManager.getInstance().saveUser(new Gson().fromJson(me, User.class));
        main.getBottomNavigationView().setSelectedItemId(R.id.tab_action_videos);
        idle(0);
        // No turn of the main thread comes between the page's start, pause and resume: the player is not ready before them.
        Fragment page = FeedMediaVideoFragment.Companion.newInstance(ApiClient.getInstance().getFeedVideos(1).blockingGet().get(0));
        FragmentManager pages = main.getSupportFragmentManager();
        pages.beginTransaction().add(android.R.id.content, page).commitNow();
        // Each commitNow applies at once, so the page goes from added to STARTED to RESUMED in
        // three synchronous steps.
        pages.beginTransaction().setMaxLifecycle(page, Lifecycle.State.STARTED).commitNow();
        pages.beginTransaction().setMaxLifecycle(page, Lifecycle.State.RESUMED).commitNow();
        Player player = (Player) field(page, "player");
        // Polls at most 100 times with a 20 ms sleep each, about 2 s of sleep in all, and stops
        // early once the player is ready.
        for (int i = 0; i < 100 && player.getPlaybackState() != Player.STATE_READY; i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        // playWhenReady still being true shows the resume after the early pause took effect.
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void aFeedVideoThatFailsWaitsBehindItsButtonAndLoadsAgainOnATap() throws Exception {
        MainActivity main = startHome("Kim");
        // A feed video whose only field is a URL to a file that does not exist, so loading it
        // fails.
        FeedMediaVideoFragment page = FeedMediaVideoFragment.Companion.newInstance(new Gson().fromJson("{\"url\":\"file:///no/such/video.mp4\"}", FeedVideo.class));
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Waits for the page to drop its player, which is how the failure shows; the same 100 × 20
        // ms bound applies.
        for (int i = 0; i < 100 && field(page, "player") != null; i++) {
            Thread.sleep(20);
            idle(100);
        }
        // A further sleep and idle after the player is gone, so the checks below are not made in
        // the same step that cleared it.
        Thread.sleep(200);
        idle(100);
        assertNull(field(page, "player"));
        // The handler must hold no pending progress task, or progress polling would go on with no
        // player.
        assertFalse(((Handler) field(page, "handler")).hasCallbacks((Runnable) field(page, "progressRunnable")));
        View button = page.requireView().findViewById(R.id.controlButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // A tap on the control button must build a new player, so the video loads again.
        assertNotNull(field(page, "player"));
    }

    @Test
    public void aMediaVideoThatFailsStopsPollingItsProgress() throws Exception {
        MainActivity main = startHome("Kim");
        // The same failing URL, as a user video in the media item page; that page names its
        // progress task progressUpdater.
        FeedMediaItemFragment page = FeedMediaItemFragment.newInstance(new Gson().fromJson("{\"url\":\"file:///no/such/video.mp4\"}", UserVideo.class));
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        for (int i = 0; i < 100 && field(page, "player") != null; i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertNull(field(page, "player"));
        assertFalse(((Handler) field(page, "handler")).hasCallbacks((Runnable) field(page, "progressUpdater")));
    }
}
