/*
 * Drives the media screens of a seeded account through Robolectric against the stub server. Its
 * photo is fetched over HTTP, the preview pager is paged while its video download is watched, and
 * the profile and full-screen viewers are opened from taps. A video with no file is checked to
 * drop its player and to recover on a tap. onEvent overrides the base class subscriber and
 * collects the progress of every FileDownloadingEvent into downloaded, which the tests read after
 * the screens have loaded.
 */
package app.media;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import app.user.ApiClient;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.mymedia.MediaViewerActivity;
import com.mingle.twine.activities.myprofile.MyProfilePreviewActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.eventbus.FileDownloadingEvent;
import com.mingle.twine.models.requests.UploadMedia;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.greenrobot.eventbus.Subscribe;
import launcher.HomeTestBase;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import server.StubServer;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedMediaFragmentTest extends HomeTestBase {
    /**
     * Progress values in arrival order, so the last entry is the most recent report.
     */
    private final List<Integer> downloaded = new ArrayList<>();

    @Override
    @Subscribe
    public void onEvent(Object event) {
        if (event instanceof FileDownloadingEvent) downloaded.add(((FileDownloadingEvent) event).getProgress());
    }

    @Test
    public void aUsersMediaAreServedPagedThroughItsVideoSavedWithItsProgressAndTheProfileOpens() throws Exception {
        User anna = ApiClient.getInstance().login("anna@example.com", StubServer.SEED_PASSWORD).blockingGet();
        SessionManager.getInstance().saveUser(anna);
        // The URL is built from the first of the user's photos, and the stub server must serve it
        // as a non-empty JPEG before any screen depends on it.
        Request photo = new Request.Builder().url(UserPhoto.getPhotoUrl(anna.getPhotos().get(0))).build();
        try (Response served = new OkHttpClient().newCall(photo).execute()) {
            assertEquals("image/jpeg", served.header("Content-Type"));
            assertTrue(served.body().bytes().length > 0);
        }
        Activity screen = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), MyProfilePreviewActivity.class));
        TextView indicator = screen.findViewById(R.id.pageIndicator);
        // "1/3" means the pager starts on its first page and the account has three media.
        assertEquals("1/3", indicator.getText().toString());
        // The last reported progress must be 100, meaning the video finished downloading while the
        // screen opened.
        assertEquals(100, (int) downloaded.get(downloaded.size() - 1));
        // The video is cached in the activity's cache directory under "video_", then the main
        // video id, then ".mp4".
        assertTrue(new File(screen.getCacheDir(), "video_" + anna.getMainVideoId() + ".mp4").length() > 0);
        ((ViewPager2) screen.findViewById(R.id.mediaPager)).setCurrentItem(2, false);
        // Index 2 is the third page, so after idling the indicator reads "3/3"; smooth scrolling
        // is off so the pager jumps straight there.
        idle(0);
        assertEquals("3/3", indicator.getText().toString());
        screen.findViewById(R.id.profileButton).performClick();
        idle(0);
        // The profile button starts the feed profile activity, which Screens.follow then launches,
        // and its title is the user's name.
        FeedProfileActivity profile = (FeedProfileActivity) Screens.follow(shadowOf(screen).getNextStartedActivity());
        assertEquals("anna", profile.getTitle().toString());
    }

    @Test
    public void aProfileShowsTheUsersMediaAndATapOpensAPhotoOrAVideoFullScreen() throws Exception {
        // Only the seeded user's id is kept, because signUp then makes a different account the
        // session user and the profile is viewed as someone else's.
        int anna = ApiClient.getInstance().login("anna@example.com", StubServer.SEED_PASSWORD).blockingGet().getId();
        signUp("Kim");
        Activity profile = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), FeedProfileActivity.class).putExtra("user_id", anna));
        idle(0);
        assertEquals("1/3", ((TextView) profile.findViewById(R.id.pageIndicator)).getText().toString());
        // The check uses contains(100) rather than the last entry, and the list is passed as the
        // failure message so that a mismatch shows every reported value.
        assertTrue(downloaded.toString(), downloaded.contains(100));
        // Page fragments live in the child fragment manager of the fragment in R.id.container, and
        // "f0" and "f1" are the tags FragmentStateAdapter gives its pages by item id.
        FragmentManager pages = ((FragmentActivity) profile).getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager();
        pages.findFragmentByTag("f0").getView().findViewById(R.id.previewContainer).performClick();
        // The photo viewer intent is taken before paging to the video so the two started intents
        // are not confused, and its extras are checked at the end.
        Intent viewer = shadowOf(profile).getNextStartedActivity();
        ((ViewPager2) profile.findViewById(R.id.mediaPager)).setCurrentItem(1, false);
        idle(0);
        pages.findFragmentByTag("f1").getView().findViewById(R.id.videoView).performClick();
        Intent video = shadowOf(profile).getNextStartedActivity();
        assertEquals("type_video", video.getStringExtra("reviewer_type"));
        assertTrue(video.getStringExtra("video_uri").endsWith(".mp4"));
        assertEquals("type_photo", viewer.getStringExtra("reviewer_type"));
        assertTrue(viewer.getStringExtra("arg_image_path").endsWith(".jpg"));
        // Following the photo intent must actually open the media viewer activity.
        assertTrue(Screens.follow(viewer) instanceof MediaViewerActivity);
    }

    @Test
    public void aVideoThatCannotLoadShowsItsPlayButtonAndLoadsAgainOnATap() throws Exception {
        User anna = ApiClient.getInstance().login("anna@example.com", StubServer.SEED_PASSWORD).blockingGet();
        SessionManager.getInstance().saveUser(anna);
        // Her video becomes one whose file never arrived.
        ApiClient.getInstance().deleteVideo(anna.getMainVideoId(), anna.getAuthToken());
        ApiClient.getInstance().uploadVideo(new UploadMedia(RuntimeEnvironment.getApplication())).blockingFirst();
        // Logging in again stores the refreshed user, so the preview sees the replaced video
        // rather than the deleted one.
        SessionManager.getInstance().saveUser(ApiClient.getInstance().login("anna@example.com", StubServer.SEED_PASSWORD).blockingGet());
        FragmentActivity screen = (FragmentActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), MyProfilePreviewActivity.class));
        ((ViewPager2) screen.findViewById(R.id.mediaPager)).setCurrentItem(1, false);
        idle(0);
        // Page 1 is the video page, and its fragment is read back by its pager tag to reach
        // private fields.
        MediaPreviewFragment2 page = (MediaPreviewFragment2) screen.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().findFragmentByTag("f1");
        java.lang.reflect.Field player = MediaPreviewFragment2.class.getDeclaredField("player");
        player.setAccessible(true);
        // The player exists as soon as the page shows, before the failed load is noticed.
        assertNotNull(player.get(page));
        // Polls up to 100 times, sleeping 50 ms and idling between checks, which gives the failure
        // about 5 seconds of real time to arrive before the null check below runs.
        for (int i = 0; i < 100 && player.get(page) != null; i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertNull(player.get(page));
        // Its progress ticks end with it.
        android.os.Handler ticks = ReflectionHelpers.getField(page, "handler");
        // Once the player is gone, no progressTicker runnable may remain queued on the page's
        // handler.
        assertFalse(ticks.hasCallbacks(ReflectionHelpers.getField(page, "progressTicker")));
        assertEquals(android.view.View.VISIBLE, page.getView().findViewById(R.id.playButton).getVisibility());
        // A tap on the play button creates a new player, which retries the load.
        page.getView().findViewById(R.id.playButton).performClick();
        assertNotNull(player.get(page));
    }
}
