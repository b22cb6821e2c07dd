package com.mingle.twine.activities.mymedia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import camera.CameraFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void aPhotoPickedFromTheCamerasGalleryIsHandedBack() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class)).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) camera.getSupportFragmentManager().findFragmentByTag(CameraFragment.class.getName()).getView()).getChildAt(0);
        assertEquals(3, buttons.getChildCount()); // photo, video and gallery
        buttons.getChildAt(2).performClick();
        Intent gallery = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(camera).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("photo_path", "/p.jpg").putExtra("file_name", "p.jpg"));
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals("/p.jpg", shadowOf(camera).getResultIntent().getStringExtra("photo_path"));
    }
}
