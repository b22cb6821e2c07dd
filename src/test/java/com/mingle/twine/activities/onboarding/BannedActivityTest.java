/*
 * Tests the banned screen in both session states. With a signed-in user, the clickable span in the
 * code-of-conduct text opens the code of conduct. A click on the toolbar brings up the
 * delete-account dialog, whose OK deletes the account on the server and clears the session. When
 * signed out, the toolbar is hidden. The idle helper from the sign-up test advances the main
 * looper by a set number of milliseconds.
 */
package com.mingle.twine.activities.onboarding;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import app.dialogs.DeleteAccountDialog;
import app.user.ApiClient;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.settings.CodeOfConductActivity;
import com.mingle.twine.models.User;
import launcher.Screens;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import retrofit2.HttpException;
import server.ServerTestBase;
import session.SessionManager;

import static com.mingle.twine.activities.onboarding.SignUpInfoActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The banned screen: its code-of-conduct link, and deleting the account from it. */
@RunWith(RobolectricTestRunner.class)
public class BannedActivityTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Subscribe
    public void onEvent(Object event) {
    }

    @Test
    public void theLinkOpensTheCodeOfConductAndTheDialogDeletesTheAccount() throws Exception {
        User user = signUp("Ben");
        BannedActivity banned = (BannedActivity) Screens.follow(new Intent(app, BannedActivity.class));
        TextView link = banned.findViewById(R.id.codeOfConduct);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        assertEquals(CodeOfConductActivity.class.getName(), shadowOf(banned).getNextStartedActivity().getComponent().getClassName());

        // Clicking the toolbar opens the delete dialog; 100 ms of looper time lets the fragment be
        // added.
        banned.findViewById(R.id.toolbar).performClick();
        idle(100);
        // Found by type among the manager's fragments.
        DeleteAccountDialog dialog = (DeleteAccountDialog) banned.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeleteAccountDialog).findFirst().get();
        dialog.requireView().findViewById(R.id.btn_ok).performClick();
        idle(100);
        assertEquals(app.getString(R.string.tw_account_deleted), ShadowToast.getTextOfLatestToast());
        // Deleting the account also signs the user out.
        assertNull(SessionManager.getInstance().getCurrentUser());
        // The old user is put back in the session so a fetch can be sent; the fetch failing with
        // an HTTP error shows the server no longer has the account.
        SessionManager.getInstance().saveUser(user);
        ApiClient.getInstance().fetchUser(user.getId(), new HashMap<>()).test().assertError(HttpException.class);
    }

    @Test
    public void signedOutTheDeleteButtonIsHidden() throws Exception {
        // No sign-up here, so there is no current user.
        BannedActivity banned = (BannedActivity) Screens.follow(new Intent(app, BannedActivity.class));
        assertEquals(View.GONE, banned.findViewById(R.id.toolbar).getVisibility());
    }
}
