/*
 * Uploads a verification photo to the slot the stub server hands out and checks the outcome
 * through UploadVerifyPhotoEvent, which the test collects from the bus. setUp signs a user up and
 * asks for the slot before each test; with jobs run at once, idling the main looper delivers each
 * upload's event. The second test checks that an upload whose file is missing fails and is sent
 * again by startUploads once the file exists.
 */
package com.mingle.twine.net.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.eventbus.UploadVerifyPhotoEvent;
import com.mingle.twine.models.requests.UploadMedia;
import com.mingle.twine.models.response.amazons3.S3PhotoVerificationResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.user.ApiClient;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class MediaUploadJobTest extends ServerTestBase {
    private final List<UploadVerifyPhotoEvent> events = new ArrayList<>();
    /**
     * The upload slot from setUp; its upload data is what each upload in the tests is sent with.
     */
    private S3PhotoVerificationResponse slot;

    @Subscribe
    public void onEvent(UploadVerifyPhotoEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        runJobsAtOnce();
        signUp("Ada");
        UploadMedia media = new UploadMedia(TwineApplication.getInstance());
        media.setContentType("image/jpeg");
        slot = ApiClient.getInstance().uploadVerificationPhoto(media).blockingGet();
    }

    @Test
    public void theVerificationPhotoGoesToItsSlot() throws Exception {
        File photo = File.createTempFile("verify", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        TwineApplication.getInstance().saveVerificationPhoto(slot.getVerificationResult(), photo.getPath(), slot.getUploadData(), null);
        // Idling the main looper delivers the posted event before the assertions read the list.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertNull(events.get(0).getError());
    }

    @Test
    public void aFailedUploadIsSentAgainByStartUploads() throws Exception {
        // The name is made unique and the file itself is not created, so the first upload fails
        // for lack of it.
        File photo = new File(File.createTempFile("dir", "").getParent(), "later-" + System.nanoTime() + ".jpg");
        MediaUploadJob.upload(photo.getPath(), slot.getUploadData(), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(events.get(0).getError());

        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Now that the file exists, startUploads sends the failed upload again, posting a second
        // event with no error.
        MediaUploadJob.startUploads();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, events.size());
        assertNull(events.get(1).getError());
    }
}
