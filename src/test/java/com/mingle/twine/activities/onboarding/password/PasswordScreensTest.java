/*
 * Robolectric UI tests for setting a new password in three ways: the forgot-password flow ending
 * in a mailed deep link, a reset screen opened with a token the server rejects, and a signed-in
 * account that has no password yet. Each test drives real activities through the Screens helper,
 * types with the type helper and then advances the main looper with the shared idle helper.
 * Results are checked against the stub server's state, such as its reset tokens or a fresh API
 * login, or against the session's current user.
 */
package com.mingle.twine.activities.onboarding.password;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import app.user.ApiClient;
import launcher.Screens;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import password.ResetPasswordFragment;
import password.ResetPasswordStatusFragment;
import server.ServerTestBase;
import session.SessionManager;

import static com.mingle.twine.activities.onboarding.SignUpInfoActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password: the request, the reset with the mailed token or for a signed-in user, the password rules. */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest extends ServerTestBase {
    /**
     * Used as the context for intents and for resolving which activity handles the reset link.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes any event type and ignores it; its only job is to give this class an EventBus
     * subscriber method.
     */
    @Subscribe
    public void onEvent(Object event) {
    }

    /**
     * Sets the field's text and advances the looper by 700 before returning, so that validation
     * reacting to the text change has run when the caller asserts.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        idle(700);
    }

    /**
     * String.valueOf turns a missing error into the text "null", so a field without an error can
     * still be compared as a string.
     */
    private static String error(Activity activity, int layout) {
        return String.valueOf(((TextInputLayout) activity.findViewById(layout)).getError());
    }

    @Test
    public void theMailedTokenSetsTheNewPasswordForLogin() throws Exception {
        // The splash screen leads to the login screen for a signed-out user, and its
        // forgot-password link starts the request screen.
        Activity login = Screens.follow(new Intent(app, SplashScreenActivity.class));
        login.findViewById(R.id.tvForgotPassword).performClick();
        Activity forgot = Screens.follow(shadowOf(login).getNextStartedActivity());
        assertEquals("Send reset link", ((TextView) forgot.findViewById(R.id.btnSend)).getText().toString());
        type(forgot, R.id.etEmail, "nobody@example.com");
        forgot.findViewById(R.id.btnSend).performClick();
        idle(100);
        // An unknown email keeps the request screen open with an inline error; a known one
        // finishes it.
        assertEquals("No account uses this email.", ((TextView) forgot.findViewById(R.id.tvError)).getText().toString());
        type(forgot, R.id.etEmail, "anna@example.com");
        forgot.findViewById(R.id.btnSend).performClick();
        idle(100);
        assertTrue(forgot.isFinishing());

        // Takes the first issued token, which assumes the earlier request for the known email was
        // the only one to create a token.
        String token = server.resetTokens.keySet().iterator().next();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/passwords/reset?token=" + token));
        // Resolving through the package manager proves the manifest routes this link to an
        // activity; with no handler, handler.activityInfo would throw.
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        Activity reset = Screens.follow(link.setClassName(app, handler.activityInfo.name));
        type(reset, R.id.etPassword, "newpass123");
        type(reset, R.id.etConfirmPassword, "newpass123");
        reset.findViewById(R.id.btnSave).performClick();
        idle(100);
        assertTrue(reset.isFinishing());
        // A login with the new password through the API confirms that the server stored it.
        assertEquals("anna@example.com", ApiClient.getInstance().login("anna@example.com", "newpass123").blockingGet().getEmail());
    }

    @Test
    public void theRulesHoldSaveBackAndAStaleTokenIsShown() throws Exception {
        // The server does not accept the token "used", so the rules can be checked without
        // creating a real token.
        Activity reset = Screens.follow(new Intent(app, ResetPasswordActivity.class).putExtra(ResetPasswordActivity.TOKEN, "used"));
        // "short1" breaks the length rule, and "lettersonly" passes the length but has no digit,
        // so each gets its own error text.
        type(reset, R.id.etPassword, "short1");
        assertEquals(reset.getString(R.string.tw_password_error), error(reset, R.id.textLayoutPassword));
        assertFalse(reset.findViewById(R.id.btnSave).isEnabled());
        type(reset, R.id.etPassword, "lettersonly");
        assertEquals(reset.getString(R.string.tw_password_atleast_error), error(reset, R.id.textLayoutPassword));
        type(reset, R.id.etPassword, "letters123");
        // Confirm text that differs by one character shows the mismatch error on the confirm
        // layout and keeps Save disabled.
        type(reset, R.id.etConfirmPassword, "letters124");
        assertEquals(reset.getString(R.string.tw_password_not_match), error(reset, R.id.textLayoutConfirmPassword));
        assertFalse(reset.findViewById(R.id.btnSave).isEnabled());
        type(reset, R.id.etConfirmPassword, "letters123");
        assertTrue(reset.findViewById(R.id.btnSave).isEnabled());
        reset.findViewById(R.id.btnSave).performClick();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rejected token shows an alert with the server's message, and the screen stays open
        // so that a new link can be used.
        assertEquals("This reset link is no longer valid.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void aSignedInUserWithoutPasswordSeesTheStatusThenSetsOne() throws Exception {
        // A freshly signed-up account has no password, so opening the reset screen without a token
        // shows the status fragment first.
        signUp("Nia");
        ResetPasswordActivity reset = (ResetPasswordActivity) Screens.follow(new Intent(app, ResetPasswordActivity.class));
        // The status fragment is looked up by the literal tag "javaClass".
        assertTrue(reset.getSupportFragmentManager().findFragmentByTag("javaClass") instanceof ResetPasswordStatusFragment);
        reset.findViewById(R.id.btnSetPassword).performClick();
        idle(100);
        assertTrue(reset.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResetPasswordFragment);
        // Tapping the set-password button replaces the status fragment in the container, so its
        // button is gone from the hierarchy.
        assertNull(reset.findViewById(R.id.btnSetPassword));
        type(reset, R.id.etPassword, "mypass123");
        type(reset, R.id.etConfirmPassword, "mypass123");
        reset.findViewById(R.id.btnSave).performClick();
        idle(100);
        // The session's user is updated after the save, not only the server record.
        assertTrue(SessionManager.getInstance().getCurrentUser().hasPassword());
    }
}
