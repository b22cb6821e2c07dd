package app.home;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.core.AppConfig;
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
import launcher.HomeTestBase;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest extends HomeTestBase {
    private MainActivity main;
    private User me;

    private View videos() throws Exception {
        main = startHome("Kim");
        me = SessionManager.getInstance().getCurrentUser();
        main.getBottomNavigationView().setSelectedItemId(R.id.tab_action_videos);
        idle(500);
        return main.getSupportFragmentManager().findFragmentByTag(VideosFragment.class.getName()).getView();
    }

    private String next() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private List<Integer> liked() {
        List<Integer> ids = new ArrayList<>();
        for (FeedUser u : ApiClient.getInstance().getPeopleILiked(me.getId(), 1).blockingGet()) ids.add(u.getId());
        return ids;
    }

    @Test
    public void likeHiMessageAndProfileActOnTheVideosOwner() throws Exception {
        View view = videos();
        view.findViewById(R.id.fabLike).performClick();
        idle(0);
        assertEquals(1, liked().size());
        AppConfig.getInstance().setSayHiConfirmCount(main, 1);
        ((androidx.viewpager2.widget.ViewPager2) view.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        idle(500);
        view.findViewById(R.id.fabHi).performClick();
        idle(0);
        assertEquals(2, liked().size());
        assertEquals(80, ApiClient.getInstance().fetchUser(me.getId(), new java.util.HashMap<>()).blockingGet().getCredits());
        view.findViewById(R.id.fabMessage).performClick();
        idle(0);
        assertEquals(InboxConversationActivity.class.getName(), next());
        view.findViewById(R.id.imageViewProfile).performClick();
        idle(0);
        assertEquals(FeedProfileActivity.class.getName(), next());
    }

    @Test
    public void theMoreMenuBlocksAndUnblocksTheVideosOwner() throws Exception {
        View view = videos();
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
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        runJobsAtOnce();
        View view = videos();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO);
        view.findViewById(R.id.fabUpload).performClick();
        idle(0);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        if (!camera.getComponent().getClassName().equals(CameraActivity.class.getName())) camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[1024]);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("video_path", clip.getPath()).putExtra("file_name", "clip.mp4"));
        idle(0);
        assertEquals(1, ApiClient.getInstance().fetchUser(me.getId(), new java.util.HashMap<>()).blockingGet().getVideos().size());
    }

    @Test
    public void tappingThePlayingVideoPausesIt() throws Exception {
        videos();
        View page = main.getSupportFragmentManager().findFragmentByTag(VideosFragment.class.getName()).getChildFragmentManager().findFragmentByTag("f0").getView();
        View control = page.findViewById(R.id.controlButton);
        assertEquals(View.GONE, control.getVisibility());
        page.findViewById(R.id.playerView).performClick();
        assertEquals(View.VISIBLE, control.getVisibility());
    }
}
