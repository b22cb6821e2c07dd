/*
 * Opens MediaViewerActivity with intent extras that name the media type and its source, and checks
 * what the screen shows for each case. A photo file is displayed and offers a save dialog on a
 * long press. A video shows its player and a buffering progress text. A video that cannot be
 * decoded brings up a retry dialog. The first two tests end by pressing the close button and
 * checking that the activity is finishing.
 */
package com.mingle.twine.activities.mymedia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.innovate.SingaporeSocial.R;

import java.io.File;
import java.io.FileOutputStream;

import app.home.MeTabTestBase;
import dialogs.SaveImageDialog;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaViewerActivityTest extends MeTabTestBase {

    @Test
    public void aPhotoIsShownOffersSavingOnALongPressAndCloses() throws Exception {
        // An 8 by 8 PNG written to a temp file gives the viewer a real image to decode.
        File photo = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        signUp("Mia");
        // reviewer_type selects photo or video mode, and in photo mode the file path is passed in
        // arg_image_path.
        MediaViewerActivity viewer = (MediaViewerActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), MediaViewerActivity.class)
                .putExtra("reviewer_type", "type_photo").putExtra("arg_image_path", photo.getPath()));
        ImageView photoView = viewer.findViewById(R.id.photoView);
        // Waits until the image is set and the progress bar is no longer visible, meaning the load
        // finished.
        await(() -> photoView.getDrawable() != null && viewer.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        // In photo mode the video container stays hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.videoContainer).getVisibility());
        photoView.performLongClick();
        // A long press on the photo shows the save dialog, which is dismissed before closing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SaveImageDialog);
        ShadowDialog.getLatestDialog().dismiss();
        viewer.findViewById(R.id.btnClose).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aVideoShowsItsPlayerAndItsBufferingProgress() throws Exception {
        signUp("Mia");
        MediaViewerActivity viewer = (MediaViewerActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), MediaViewerActivity.class)
                .putExtra("reviewer_type", "type_video").putExtra("video_uri", File.createTempFile("clip", ".mp4").toURI().toString()));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.videoContainer).getVisibility());
        // Lets a second of main-looper time pass, so the progress text gets its first update.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The progress string formatted with 0, meaning no buffering has been reported yet.
        assertEquals(viewer.getString(R.string.tw_media_download_downloading, 0f),
                ((android.widget.TextView) viewer.findViewById(R.id.tvProgress)).getText().toString());
        viewer.findViewById(R.id.btnClose).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aVideoThatCannotPlayShowsTheFailureWithARetry() throws Exception {
        signUp("Mia");
        MediaViewerActivity viewer = (MediaViewerActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), MediaViewerActivity.class)
                .putExtra("reviewer_type", "type_video").putExtra("video_uri", File.createTempFile("empty", ".mp4").toURI().toString()));
        // Waits for the failure dialog, whose message must be the retry prompt.
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(viewer.getString(R.string.tw_confirm_retry),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
