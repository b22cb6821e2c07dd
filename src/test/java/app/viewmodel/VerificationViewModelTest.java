/*
 * Checks VerificationViewModel's photo flow. A photo with a key is uploaded, its path stored for
 * the user, and the server marks verification pending; a status check then keeps it pending with
 * no result. A photo with an empty key is not sent, and a refresh while the server is stopped
 * reports an error. photo writes a real 40 by 40 JPEG to the cache directory so the upload has a
 * readable file.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.mingle.twine.models.User;

import java.io.File;
import java.io.FileOutputStream;

import app.session.PreferenceHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerificationViewModelTest extends ViewModelTestBase {

    private String photo() throws Exception {
        File file = new File(app.getCacheDir(), "selfie.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 40 ARGB bitmap compressed to JPEG at quality 90.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void aSubmittedPhotoStaysPendingAtTheCheckUntilAModeratorDecides() throws Exception {
        User ada = signUp("Ada");
        VerificationViewModel vm = viewModel(VerificationViewModel.class);
        String path = photo();
        vm.submitPhoto(path, "selfie-key");
        assertNull(vm.getUploadErrors().getValue());
        // The stored path is keyed by the user's id.
        assertEquals(path, PreferenceHelper.getInstance().getPhotoPath(app, ada.getId()));
        assertTrue(reload(ada).getVerificationResult().isPending());

        vm.checkVerificationStatus();
        // After the check the uploading state is off, there is no check result, and the server
        // still shows the photo as pending.
        assertFalse(vm.getUploadingStates().getValue());
        assertNull(vm.getCheckResults().getValue());
        assertTrue(reload(ada).getVerificationResult().isPending());
    }

    @Test
    public void aPhotoWithoutAKeyIsNotSent() throws Exception {
        User ada = signUp("Ada");
        VerificationViewModel vm = viewModel(VerificationViewModel.class);
        vm.submitPhoto(photo(), "");
        // A null uploading state shows the upload never began, and the server has no verification
        // result for the user.
        assertNull(vm.getUploadingStates().getValue());
        assertNull(reload(ada).getVerificationResult());
    }

    @Test
    public void aFailedRefreshReportsTheError() {
        signUp("Ada");
        VerificationViewModel vm = viewModel(VerificationViewModel.class);
        server.stop();
        vm.refreshVerificationStatus();
        assertNotNull(vm.getRefreshResults().getValue());
        assertFalse(vm.getUploadingStates().getValue());
    }
}
