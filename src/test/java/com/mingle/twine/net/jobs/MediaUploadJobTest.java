package com.mingle.twine.net.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.UploadVerifyPhotoEvent;
import com.mingle.twine.models.requests.Register;
import com.mingle.twine.models.requests.UploadMedia;
import com.mingle.twine.models.response.amazons3.S3PhotoVerificationResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.user.ApiClient;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.StubServer;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class MediaUploadJobTest {
    private final StubServer server = new StubServer();
    private final List<UploadVerifyPhotoEvent> events = new ArrayList<>();
    private S3PhotoVerificationResponse slot;

    @Subscribe
    public void onEvent(UploadVerifyPhotoEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        SessionManager.getInstance().release();
        ApiClient.setBaseUrl(server.start());
        SyncUserJobTest.runJobsAtOnce();
        EventBus.getDefault().register(this);
        Register register = new Register(TwineApplication.getInstance());
        register.setName("Ada");
        User me = ApiClient.getApi().signUp(register, 1).blockingGet();
        SessionManager.getInstance().saveUser(me);
        UploadMedia media = new UploadMedia(TwineApplication.getInstance());
        media.setContentType("image/jpeg");
        slot = ApiClient.getInstance().uploadVerificationPhoto(media).blockingGet();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
        RxAndroidPlugins.reset();
        RxJavaPlugins.reset();
    }

    @Test
    public void theVerificationPhotoGoesToItsSlot() throws Exception {
        File photo = File.createTempFile("verify", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        TwineApplication.getInstance().saveVerificationPhoto(slot.getVerificationResult(), photo.getPath(), slot.getUploadData(), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertNull(events.get(0).getError());
    }

    @Test
    public void aFailedUploadIsSentAgainByStartUploads() throws Exception {
        File photo = new File(File.createTempFile("dir", "").getParent(), "later-" + System.nanoTime() + ".jpg");
        MediaUploadJob.upload(photo.getPath(), slot.getUploadData(), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(events.get(0).getError());

        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        MediaUploadJob.startUploads();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, events.size());
        assertNull(events.get(1).getError());
    }
}
