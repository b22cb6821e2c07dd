/*
 * Drives login through the app's screens for a user whose country is DE, then checks the consent
 * dialog. Accepting stores the acceptance and opens MainActivity; refusing leaves acceptance
 * false, clears the session and starts nothing. logInFromGermany prepares the account through the
 * API, signs out, and follows the splash intent to the login screen before submitting the form.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.AppConfig;
import app.user.ApiClient;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.models.requests.Register;
import launcher.Screens;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.ServerTestBase;
import session.SessionManager;

import static com.mingle.twine.activities.onboarding.SignUpInfoActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consent at login: where the server says GDPR applies, the terms are shown and must be accepted. */
@RunWith(RobolectricTestRunner.class)
public class GdprConsentTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Subscribe
    public void onEvent(Object event) {
    }

    /** Logs in through the form as a user of a GDPR country; returns the login screen with the terms shown. */
    private Activity logInFromGermany() throws Exception {
        Register register = new Register(app);
        register.setName("Ida");
        register.setEmail("ida@example.com");
        register.setCountry("DE");
        // The new user is saved so the following resetPassword call runs signed in and gives the
        // account a known password; clearing the session afterwards makes the app start signed
        // out.
        SessionManager.getInstance().saveUser(ApiClient.getApi().signUp(register, 0).blockingGet());
        ApiClient.getInstance().resetPassword(null, "idapass123").blockingAwait();
        SessionManager.getInstance().saveUser(null);
        // The form lookups below expect the activity reached from the splash intent to be the
        // login screen.
        Activity login = Screens.follow(new Intent(app, SplashScreenActivity.class));
        ((EditText) login.findViewById(R.id.etEmail)).setText("ida@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("idapass123");
        login.findViewById(R.id.btnLogin).performClick();
        // Gives the login request and the consent dialog time to appear before the caller reads
        // the latest dialog.
        idle(100);
        return login;
    }

    @Test
    public void acceptingTheTermsOpensHome() throws Exception {
        Activity login = logInFromGermany();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message must match the GDPR content held by the application exactly.
        assertEquals(TwineApplication.getInstance().getGdprInformation().getContent(),
                ((TextView) terms.findViewById(android.R.id.message)).getText().toString());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppConfig.getInstance().isGdprAccepted(app));
        assertTrue(Screens.follow(shadowOf(login).getNextStartedActivity()) instanceof MainActivity);
    }

    @Test
    public void refusingTheTermsSignsOut() throws Exception {
        Activity login = logInFromGermany();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(AppConfig.getInstance().isGdprAccepted(app));
        assertNull(SessionManager.getInstance().getCurrentUser());
        // A null next activity shows that refusing started no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
