/*
 * Exercises the screen for editing one's own media against the stub server. Media are added
 * through the bottom sheet's gallery and camera choices, and a camera photo is uploaded and then
 * deleted. Other tests refuse uploads during a cooldown or for an oversized video, retake from a
 * preview, delete several selected media so that the main medium moves, and reset with no
 * signed-in user. Each test reaches the activity from the Me tab, drives it by clicks, and
 * confirms the outcome both on screen and by re-fetching the user from the server with serverUser.
 * onEvent records every event posted to this subscriber, so tests can look for dialogs or
 * subscriber exceptions sent over the bus.
 */
package app.media;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.mymedia.CameraActivity;
import com.mingle.twine.activities.myprofile.MyProfileMediasActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.UploadMedia;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.text.SimpleDateFormat;

import org.robolectric.shadows.ShadowToast;
import session.SessionManager;

import app.home.MeTabTestBase;
import com.mingle.twine.models.UserPhoto;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import app.user.ApiClient;
import camera.CameraFragment;
import io.reactivex.plugins.RxJavaPlugins;
import launcher.Screens;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileMediasFragmentTest extends MeTabTestBase {

    private final List<Object> posted = new ArrayList<>();

    @Override
    @Subscribe
    public void onEvent(Object event) {
        posted.add(event);
    }

    /**
     * Fetches the test's user from the server on each call, so assertions see the server's state
     * rather than the session copy; user is the base class field.
     */
    private User serverUser() {
        return ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet();
    }

    /**
     * Returns the first top-level fragment of the given type, or null when none is attached; child
     * fragments are not searched.
     */
    private static Fragment find(MyProfileMediasActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    /**
     * Grants the camera, media-read and audio permissions and declares a camera feature, so that
     * the camera path is offered and can start.
     */
    private static void allowCamera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    @Test
    public void aCameraPhotoIsUploadedShownOpenedAndDeleted() throws Exception {
        allowCamera();
        MyProfileMediasActivity medias = (MyProfileMediasActivity) open(openMeTab(), R.id.btnEditProfile);
        // A new account starts with the empty-medias text shown.
        assertTrue(Screens.texts(medias).contains(medias.getString(R.string.tw_my_medias_empty)));

        medias.findViewById(R.id.addButton).performClick();
        idle();
        // The bottom sheet's confirm button is the gallery choice, and it starts the gallery
        // activity for a result.
        assertEquals("Choose from gallery", ((android.widget.TextView) find(medias, BottomSheetFragment.class).getView().findViewById(R.id.confirmButton)).getText().toString());
        find(medias, BottomSheetFragment.class).getView().findViewById(R.id.confirmButton).performClick();
        idle();
        Activity gallery = Screens.follow(shadowOf(medias).getNextStartedActivityForResult().intent);
        assertEquals(com.mingle.twine.activities.mymedia.GalleryActivity.class, gallery.getClass());
        medias.findViewById(R.id.addButton).performClick();
        idle();
        // The cancel button of the same sheet is the camera choice here, and it opens the camera
        // activity for a result.
        find(medias, BottomSheetFragment.class).getView().findViewById(R.id.cancelButton).performClick();
        idle();
        Intent cameraIntent = shadowOf(medias).getNextStartedActivityForResult().intent;
        CameraActivity camera = (CameraActivity) Screens.follow(cameraIntent);
        ((CameraFragment) camera.getSupportFragmentManager().findFragmentByTag(CameraFragment.class.getName())).takePicture();
        idle();
        // clickText taps the OK text after the picture is taken, and the camera activity then
        // finishes with its result.
        assertTrue(clickText(camera.getWindow().getDecorView(), camera.getString(R.string.tw_ok)));
        idle();
        assertTrue(camera.isFinishing());
        // A null handler drops any io scheduler override, so the upload triggered by the result
        // runs on a real background thread; that is why the checks that follow poll with await.
        RxJavaPlugins.setIoSchedulerHandler(null);
        // Delivers the camera's result code and intent to the media activity as the answer to the
        // camera intent.
        shadowOf(medias).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        await(() -> serverUser().getPhotos() != null && serverUser().getPhotos().size() == 1);
        Request uploaded = new Request.Builder().url(UserPhoto.getPhotoUrl(serverUser().getPhotos().get(0))).build();
        // The photo must also be downloadable and non-empty, and an IO failure counts as not yet
        // ready.
        await(() -> {
            try (Response served = new OkHttpClient().newCall(uploaded).execute()) {
                return served.isSuccessful() && served.body().bytes().length > 0;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        RecyclerView grid = medias.findViewById(R.id.mediaRecyclerView);
        await(() -> grid.getAdapter().getItemCount() >= 1 && !Screens.texts(medias).contains(medias.getString(R.string.tw_my_medias_empty)));

        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its view holders;
        // without this, findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Tapping a tile opens the preview fragment, whose delete button asks for confirmation in
        // an AlertDialog.
        assertTrue(find(medias, MediaPreviewFragment.class) != null);
        medias.findViewById(R.id.deleteButton).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the server holds no photos and the grid is back to its empty text.
        assertEquals(0, serverUser().getPhotos().size());
        assertTrue(Screens.texts(medias).contains(medias.getString(R.string.tw_my_medias_empty)));
    }

    @Test
    public void theGuidelinesOpenAndACooldownOrAnOversizedVideoUploadNothing() throws Exception {
        MyProfileMediasActivity medias = (MyProfileMediasActivity) open(openMeTab(), R.id.btnEditProfile);
        Activity guidelines = open(medias, R.id.guidelinesButton);
        assertTrue(Screens.texts(guidelines).contains(guidelines.getString(R.string.tw_medias_guidelines)));
        User me = SessionManager.getInstance().getCurrentUser();
        // Blocks uploads until one hour (3,600,000 ms) from now, written as an ISO-8601 time with
        // offset, and saves this to the session.
        me.setUploadBlockedUntil(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date(System.currentTimeMillis() + 3_600_000)));
        SessionManager.getInstance().saveUser(me);
        medias.findViewById(R.id.addButton).performClick();
        idle();
        // During the cooldown the add button posts an UploadCooldownDialog on the bus instead of
        // opening the bottom sheet.
        assertTrue(posted.stream().anyMatch(e -> e instanceof UploadCooldownDialog));
        assertEquals(null, find(medias, BottomSheetFragment.class));

        File video = File.createTempFile("big", ".mp4");
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            // 26,214,401 bytes is 25 × 1024 × 1024 plus one, which is one byte over the 25 MB
            // limit named in the expected toast.
            f.setLength(26214401L);
        }
        Intent pick = new Intent(medias, com.mingle.twine.activities.mymedia.GalleryActivity.class);
        ((MyProfileMediasFragment) find(medias, MyProfileMediasFragment.class)).onIntentReceived(pick);
        shadowOf(medias).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("video_path", video.getPath()));
        idle();
        assertEquals(medias.getString(R.string.global_maximum_file_size_is_mb, 25), ShadowToast.getTextOfLatestToast());
        // The oversized video must not reach the server.
        assertEquals(0, serverUser().getVideos().size());
    }

    /** Anna's grid: her main photo, main video, another photo, and the add cell. */
    private MyProfileMediasActivity annasMedias() throws Exception {
        // Signs in the seeded account, starts the app from its splash screen and switches to the
        // Me tab. It then points user at that account so serverUser reads it; runJobsAtOnce comes
        // from the base class.
        runJobsAtOnce();
        SessionManager.getInstance().saveUser(ApiClient.getInstance().login("anna@example.com", server.SEED_PASSWORD).blockingGet());
        Activity main = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), com.mingle.twine.activities.onboarding.SplashScreenActivity.class));
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.tab_action_me);
        idle();
        user = SessionManager.getInstance().getCurrentUser();
        return (MyProfileMediasActivity) open(main, R.id.btnEditProfile);
    }

    /**
     * Lays the grid out again on every call, since its items and holders change between taps.
     */
    private static RecyclerView grid(Activity medias) {
        RecyclerView grid = medias.findViewById(R.id.mediaRecyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void aPreviewRetakesAPhotoAndTellsOfAVideoThatCannotPlay() throws Exception {
        allowCamera();
        User anna = ApiClient.getInstance().login("anna@example.com", server.SEED_PASSWORD).blockingGet();
        SessionManager.getInstance().saveUser(anna);
        // Her video becomes one whose file never arrived.
        ApiClient.getInstance().deleteVideo(anna.getMainVideoId(), anna.getAuthToken());
        ApiClient.getInstance().uploadVideo(new UploadMedia(RuntimeEnvironment.getApplication())).blockingFirst();
        MyProfileMediasActivity medias = annasMedias();
        // Position 2 is a photo, and the retake button in its preview closes the preview and
        // starts the camera activity for a result.
        grid(medias).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        medias.findViewById(R.id.retakeButton).performClick();
        idle();
        assertEquals(null, find(medias, MediaPreviewFragment.class));
        assertEquals(CameraActivity.class.getName(), shadowOf(medias).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Position 1 is the video with no file, and opening it eventually shows a MessageDialog,
        // so the check polls.
        grid(medias).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        await(() -> find(medias, app.dialogs.MessageDialog.class) != null);
    }

    @Test
    public void selectedMediaAreDeletedAndARemainingOneBecomesMain() throws Exception {
        MyProfileMediasActivity medias = annasMedias();
        RecyclerView grid = grid(medias);
        // Three media plus the add cell.
        assertEquals(4, grid.getAdapter().getItemCount());
        // A long click on the first tile starts a selection, and the later tap on position 1 adds
        // the second tile to it.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        // Laid out again before the next lookup, so that holders are bound for the grid's current
        // state.
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        medias.findViewById(R.id.deleteButton).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        User onServer = serverUser();
        // Two of the three media are deleted, so one remains on the server and the grid holds a
        // single item.
        assertEquals(1, onServer.getPhotos().size() + onServer.getVideos().size());
        assertEquals(1, grid.getAdapter().getItemCount());
        User me = SessionManager.getInstance().getCurrentUser();
        // The id of the one remaining medium, whether photo or video.
        int left = onServer.getPhotos().isEmpty() ? onServer.getVideos().get(0).getId() : onServer.getPhotos().get(0).getId();
        // The main photo id and main video id are summed, so this holds when the remaining medium
        // is main and the other main id is zero; it is checked on the session user and on the
        // server.
        assertEquals(left, me.getMainPhotoId() + me.getMainVideoId());
        assertEquals(left, onServer.getMainPhotoId() + onServer.getMainVideoId());
    }

    @Test
    public void anAddedMediaResetWithNoSignedInUserShowsAnEmptyGrid() throws Exception {
        MyProfileMediasActivity medias = (MyProfileMediasActivity) open(openMeTab(), R.id.btnEditProfile);
        // Clears the session user before the reset event arrives.
        SessionManager.getInstance().saveUser(null);
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.mingle.twine.models.eventbus.ResetAfterAddMediaEvent());
        idle();
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws, so none may appear
        // while the reset is handled without a user.
        assertTrue(posted.stream().noneMatch(e -> e instanceof org.greenrobot.eventbus.SubscriberExceptionEvent));
        assertTrue(Screens.texts(medias).contains(medias.getString(R.string.tw_my_medias_empty)));
    }
}
