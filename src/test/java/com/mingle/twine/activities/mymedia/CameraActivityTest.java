/*
 * Two Robolectric tests of the media capture code, with no server involved. The first builds
 * CameraActivity, presses its gallery button and checks that a gallery result is passed back as
 * the camera screen's own result. The second checks that VideoController reports the player ready
 * again when its view receives a new surface texture after the first one was destroyed.
 */
package com.mingle.twine.activities.mymedia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import camera.CameraFragment;
import com.google.android.exoplayer2.ExoPlayer;
import com.mingle.twine.models.camera.IPlayer;
import com.mingle.twine.models.camera.VideoController;
import com.mingle.twine.models.camera.VideoPlayer;
import com.mingle.twine.views.scalableview.CustomExoPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void aPhotoPickedFromTheCamerasGalleryIsHandedBack() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants camera, media and audio permissions before the activity is built, so setup does
        // not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO);
        // Marks the shadow package manager as reporting a camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class)).setup().get();
        // The button bar is the first child of the camera fragment's root view; the fragment is
        // found with its class name as tag.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) camera.getSupportFragmentManager().findFragmentByTag(CameraFragment.class.getName()).getView()).getChildAt(0);
        assertEquals(3, buttons.getChildCount()); // photo, video and gallery
        // Index 2 is the gallery button in the photo, video, gallery order checked above.
        buttons.getChildAt(2).performClick();
        Intent gallery = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Feeds back an OK result carrying a photo path and a file name, as the gallery would.
        shadowOf(camera).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("photo_path", "/p.jpg").putExtra("file_name", "p.jpg"));
        // Finishing with RESULT_OK and the same photo_path shows that the camera screen forwards
        // the gallery's result.
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals("/p.jpg", shadowOf(camera).getResultIntent().getStringExtra("photo_path"));
    }

    @Test
    public void aVideoShownAgainOnANewTextureIsHandedItsSurface() {
        Application app = RuntimeEnvironment.getApplication();
        CustomExoPlayerView view = new CustomExoPlayerView(app);
        VideoController controller = new VideoController(new VideoPlayer(app), view);
        // A one-element array, so the anonymous callback can increment the counter.
        int[] ready = {0};
        controller.addCallback(new IPlayer.SimplePlayerCallback() {
            @Override
            public void onPlayerReady(ExoPlayer exoPlayer) {
                ready[0]++;
            }
        });
        // Two distinct textures stand for the view's surface before and after it is torn down.
        SurfaceTexture first = new SurfaceTexture(1), second = new SurfaceTexture(2);
        view.setSurfaceTexture(first);
        controller.loadUri(Uri.parse("file:///none.mp4"));
        // Destroying the first texture and then offering the second imitates the view being
        // detached and attached again.
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(first);
        view.setSurfaceTexture(second);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(second, 1, 1);
        // The count of 2 expects one ready call for the first texture and another for the second.
        assertEquals(2, ready[0]);
    }
}
