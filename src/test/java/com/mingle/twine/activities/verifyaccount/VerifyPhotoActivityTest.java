/*
 * Robolectric tests of photo verification opened from the Me tab, using the Me tab base class for
 * sign-up, opening screens, listening and waiting. The first test picks a generated JPEG and sees
 * the screen switch to the verifying title, and the status stays pending when the screen is
 * reopened. After the stub server decides, the open screen hears the decision. The other tests
 * cover a status check that fails and a rejected photo shown on both the Me tab and the screen.
 */
package com.mingle.twine.activities.verifyaccount;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.Gson;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.User;
import com.mingle.twine.models.response.VerificationResult;

import java.io.File;
import java.io.FileOutputStream;

import app.home.MeTabTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap creation and JPEG compression run real native code, so the
 * picked file is a real JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerifyPhotoActivityTest extends MeTabTestBase {

    @Test
    public void aPickedPhotoStaysPendingUntilTheModeratorDecidesAndTheOpenScreenHearsTheDecision() throws Exception {
        Activity main = openMeTab();
        // Listens for server pushes for this user before the screen opens, so the later decision
        // can reach the open screen.
        listen(user.getId());
        VerifyPhotoActivity verify = (VerifyPhotoActivity) open(main, R.id.layoutVerifyPhoto);
        TextView title = verify.findViewById(R.id.titleText);
        assertEquals(verify.getText(R.string.tw_verify_photo_title).toString(), title.getText().toString());

        // clickText returns whether a view with the upload text was found and clicked.
        assertTrue(clickText(verify.getWindow().getDecorView(), verify.getString(R.string.tw_verify_photo_upload)));
        idle();
        // The upload tap starts a picker for a result, whose intent is reused to deliver the
        // made-up reply.
        Intent pick = shadowOf(verify).getNextStartedActivityForResult().intent;
        File photo = new File(verify.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the photo as the picked content with RESULT_OK, which starts the upload.
        shadowOf(verify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        await(() -> verify.getString(R.string.tw_verify_photo_title_verifying).equals(title.getText().toString()));
        // Finishing and reopening the screen shows that the pending status is restored, not just
        // held by the first screen.
        verify.finish();
        idle();

        TextView checked = open(main, R.id.layoutVerifyPhoto).findViewById(R.id.titleText);
        await(() -> verify.getString(R.string.tw_verify_photo_title_verifying).equals(checked.getText().toString()));
        // The server approves the photo; the wait ends only when the session user is verified and
        // the title is cleared on the open screen.
        server.decideVerification(user.getId(), true);
        await(() -> SessionManager.getInstance().getCurrentUser().isVerified() && checked.getText().length() == 0);
    }

    @Test
    public void aFailedStatusCheckIsShown() throws Exception {
        Activity main = openMeTab();
        User me = SessionManager.getInstance().getCurrentUser();
        // Marks the user pending only locally, so the server has no matching check, and opening
        // the screen shows a toast containing 404.
        me.setVerificationResult(new Gson().fromJson("{\"status\":\"pending\"}", VerificationResult.class));
        SessionManager.getInstance().saveUser(me);
        open(main, R.id.layoutVerifyPhoto);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
    }

    @Test
    public void aRejectedPhotoIsToldOnTheMeTabAndTheScreenAsksForAnother() throws Exception {
        // Runs background jobs at once so that the sign-up's photo reaches moderation within this
        // test.
        runJobsAtOnce();
        signUp("Mia");
        // A rejection makes the Me tab show the rejected text and the screen's title ask for
        // another photo.
        moderate(false);
        Activity main = showMeTab();
        assertEquals(main.getString(R.string.tw_verify_photo_me_rejected), ((TextView) main.findViewById(R.id.tvVerifyPhotoStatus)).getText().toString());
        Activity verify = open(main, R.id.layoutVerifyPhoto);
        assertEquals(verify.getText(R.string.tw_verify_photo_title_do_it_again).toString(), ((TextView) verify.findViewById(R.id.titleText)).getText().toString());
    }
}
