/*
 * Exercises the Videos tab of the home screen under Robolectric against the test server. It covers
 * the actions on each video's owner, blocking from the more menu, recording and uploading a video,
 * and loading, pausing, refreshing and a failed feed. videos signs up a user, opens the tab and
 * keeps the main activity and session user in fields that next and liked read, so it must run
 * first in each test that uses them. Server state is checked by fetching through ApiClient rather
 * than by reading the views.
 */
package app.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.AppConfig;
import app.dialogs.OutOfCoinDialog;
import app.feed.ui.ProfileActionDialog;
import app.user.ApiClient;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.activities.mymedia.CameraActivity;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import camera.CameraFragment;
import camera.VideoPreviewFragment;
import launcher.HomeTestBase;
import launcher.Screens;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest extends HomeTestBase {
    /**
     * Set by videos or startHome; next reads the activity starts recorded on it.
     */
    private MainActivity main;
    /**
     * The signed-in user whose likes, credits and videos the tests read back from the server.
     */
    private User me;

    /**
     * Opens the Videos tab for a new user and returns the tab fragment's view; idle(500) lets the
     * tab load its feed before any lookup.
     */
    private View videos() throws Exception {
        main = startHome("Kim");
        me = SessionManager.getInstance().getCurrentUser();
        main.getBottomNavigationView().setSelectedItemId(R.id.tab_action_videos);
        idle(500);
        return main.getSupportFragmentManager().findFragmentByTag(VideosFragment.class.getName()).getView();
    }

    /**
     * Takes the next recorded activity start off the queue and returns its class name; it throws
     * if nothing was started.
     */
    private String next() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Ids of the first page of users the current user has liked, as the server reports them.
     */
    private List<Integer> liked() {
        List<Integer> ids = new ArrayList<>();
        for (FeedUser u : ApiClient.getInstance().getPeopleILiked(me.getId(), 1).blockingGet()) ids.add(u.getId());
        return ids;
    }

    @Test
    public void likeHiMessageAndProfileActOnTheVideosOwner() throws Exception {
        View view = videos();
        view.findViewById(R.id.fabLike).performClick();
        // The like is checked on the server: one liked user after the first video's like button.
        idle(0);
        assertEquals(1, liked().size());
        AppConfig.getInstance().setSayHiConfirmCount(main, 1);
        ((androidx.viewpager2.widget.ViewPager2) view.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // After moving without animation to the second video, the hi acts on a different owner.
        idle(500);
        view.findViewById(R.id.fabHi).performClick();
        idle(0);
        // A hi also counts as a like, so the second owner joins the liked list; the hi is paid
        // from the user's credits, whose server balance is checked next.
        assertEquals(2, liked().size());
        assertEquals(80, ApiClient.getInstance().fetchUser(me.getId(), new java.util.HashMap<>()).blockingGet().getCredits());
        view.findViewById(R.id.fabMessage).performClick();
        idle(0);
        // Message opens a conversation, and tapping the owner's picture opens their profile.
        assertEquals(InboxConversationActivity.class.getName(), next());
        view.findViewById(R.id.imageViewProfile).performClick();
        idle(0);
        assertEquals(FeedProfileActivity.class.getName(), next());
    }

    @Test
    public void theMoreMenuBlocksAndUnblocksTheVideosOwner() throws Exception {
        View view = videos();
        // The same block option runs twice: the first pass blocks the first video's owner and
        // drops one user from the feed, and the second unblocks and restores them, so the counts
        // are 4 then 5.
        for (int unblock = 0; unblock < 2; unblock++) {
            view.findViewById(R.id.btnMore).performClick();
            idle(0);
            ProfileActionDialog sheet = (ProfileActionDialog) main.getSupportFragmentManager().findFragmentByTag(ProfileActionDialog.class.getSimpleName());
            sheet.getDialog().findViewById(R.id.blockOption).performClick();
            idle(0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            int feed = ApiClient.getInstance().getFeedUsers(1, new ArrayList<>()).blockingGet().size();
            assertEquals(unblock == 0 ? 4 : 5, feed);
        }
    }

    @Test
    public void uploadingAVideoFromTheCameraSendsItToTheServer() throws Exception {
        // Trampoline runs computation-scheduler work at once on the calling thread, so the
        // recording and upload steps need no clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        runJobsAtOnce();
        View view = videos();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO);
        view.findViewById(R.id.fabUpload).performClick();
        idle(0);
        // Upload may first start another screen for a result; if so, the next queued start is the
        // camera.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        if (!camera.getComponent().getClassName().equals(CameraActivity.class.getName())) camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera feature must be reported before the camera screen is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        CameraActivity screen = (CameraActivity) Screens.follow(camera);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.getSupportFragmentManager().findFragmentByTag(CameraFragment.class.getName()).getView()).getChildAt(0);
        assertEquals(2, buttons.getChildCount()); // video and gallery: no photo button
        // Two clicks on the first button, the video one, lead to the video preview.
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(0).performClick();
        idle(0);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof VideoPreviewFragment);
        // Taps every touchable button labelled OK to accept the recording.
        for (View v : screen.getWindow().getDecorView().getTouchables()) if (v instanceof Button && screen.getString(R.string.tw_ok).contentEquals(((Button) v).getText())) v.performClick();
        idle(0);
        assertTrue(screen.isFinishing());
        // The camera screen hands back the recorded file's name in the file_name extra.
        assertTrue(shadowOf(screen).getResultIntent().getStringExtra("file_name").endsWith(".mp4"));
        // The result is passed to the home screen by hand, which starts the upload that the server
        // check below sees.
        shadowOf(main).receiveResult(camera, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(0);
        assertEquals(1, ApiClient.getInstance().fetchUser(me.getId(), new java.util.HashMap<>()).blockingGet().getVideos().size());
    }

    @Test
    public void aFeedThatLoadsAfterTheTabOpensShowsItsVideosInAPreparedPlayer() throws Exception {
        main = startHome("Kim");
        // Installed after startHome, so io-scheduler work from here on, including the tab's feed
        // request, waits until triggerActions.
        io.reactivex.schedulers.TestScheduler io = new io.reactivex.schedulers.TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        main.getBottomNavigationView().setSelectedItemId(R.id.tab_action_videos);
        idle(500);
        // Releasing the request only after the tab's view exists checks that late data still fills
        // the pager.
        io.triggerActions();
        idle(500);
        VideosFragment tab = (VideosFragment) main.getSupportFragmentManager().findFragmentByTag(VideosFragment.class.getName());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.layoutEmpty).getVisibility());
        // The empty layout's first text is white, checked while the layout is hidden.
        assertEquals(android.graphics.Color.WHITE, ((android.widget.TextView) ((ViewGroup) tab.getView().findViewById(R.id.layoutEmpty)).getChildAt(0)).getCurrentTextColor());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.layoutVideos).getVisibility());
        androidx.fragment.app.Fragment page = tab.getChildFragmentManager().findFragmentByTag("f0");
        // The page keeps its player in a private field, read by reflection; a state other than
        // idle means the player was prepared.
        java.lang.reflect.Field player = page.getClass().getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((com.google.android.exoplayer2.Player) player.get(page)).getPlaybackState() != com.google.android.exoplayer2.Player.STATE_IDLE);
    }

    @Test
    public void tappingThePlayingVideoPausesIt() throws Exception {
        videos();
        View page = main.getSupportFragmentManager().findFragmentByTag(VideosFragment.class.getName()).getChildFragmentManager().findFragmentByTag("f0").getView();
        View control = page.findViewById(R.id.controlButton);
        // The control is hidden while the video plays and shows once the player view is tapped.
        assertEquals(View.GONE, control.getVisibility());
        page.findViewById(R.id.playerView).performClick();
        assertEquals(View.VISIBLE, control.getVisibility());
    }

    @Test
    public void pullingToRefreshReloadsTheFeed() throws Exception {
        View view = videos();
        androidx.viewpager2.widget.ViewPager2 pager = view.findViewById(R.id.viewpager);
        int before = pager.getAdapter().getItemCount();
        // Blocking the first video's owner on the server removes their video from the next load,
        // so the refreshed pager must be one item shorter.
        ApiClient.getInstance().blockUser(ApiClient.getInstance().getFeedVideos(1).blockingGet().get(0).getUser().getId()).blockingAwait();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = view.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it
        // directly replaces a swipe gesture.
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle(500);
        assertEquals(before - 1, pager.getAdapter().getItemCount());
        // The refreshing indicator must be off once the reload ends.
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void aFeedThatFailsToLoadShowsOnlyTheEmptyLayout() throws Exception {
        main = startHome("Kim");
        // The maintenance window is set before the tab opens, so the tab's first feed request
        // fails.
        server.setMaintenance(java.time.Instant.EPOCH, java.time.Instant.now().plusSeconds(3600));
        main.getBottomNavigationView().setSelectedItemId(R.id.tab_action_videos);
        idle(500);
        View view = main.getSupportFragmentManager().findFragmentByTag(VideosFragment.class.getName()).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutEmpty).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layoutVideos).getVisibility());
    }

    @Test
    public void hiWithTooFewCoinsToABlockedUserAsksToUnblockFirst() throws Exception {
        View view = videos();
        view.findViewById(R.id.btnMore).performClick();
        idle(0);
        ((ProfileActionDialog) main.getSupportFragmentManager().findFragmentByTag(ProfileActionDialog.class.getSimpleName())).getDialog().findViewById(R.id.blockOption).performClick();
        idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Credits are set to zero only on the session copy; the server balance is untouched.
        SessionManager.getInstance().getCurrentUser().setCredits(0);
        view.findViewById(R.id.fabHi).performClick();
        idle(0);
        // The block comes before the coin check: no out-of-coins dialog appears, only the question
        // asking to unblock.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(OutOfCoinDialog.class.getSimpleName()));
        assertEquals(main.getString(R.string.tw_unblock_required), ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
