/*
 * Starts the app from SplashScreenActivity through Screens.follow and checks where it lands: the
 * login screen without a session, MainActivity on the Meet tab after a sign-up, and the login
 * form's error and success paths. The form test types into the real views, clicks the button and
 * idles the main looper so the login call's result reaches the screen before asserting. A
 * successful login stores the user in SessionManager and starts the next screen, which follow then
 * runs on to MainActivity.
 */
package launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.onboarding.LoginActivity;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.models.User;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.ServerTestBase;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start from its launcher, and logging in through the login form. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {
    @Subscribe
    public void onEvent(Object event) {
    }

    private static Activity start() throws Exception {
        return Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
    }

    @Test
    public void withoutSessionTheLauncherOpensTheLoginScreen() throws Exception {
        assertTrue(start() instanceof LoginActivity);
    }

    @Test
    public void withStoredSessionTheLauncherOpensTheMeetTab() throws Exception {
        signUp("Mia");
        Activity screen = start();
        assertEquals(MainActivity.class, screen.getClass());
        assertEquals(R.id.tab_action_meet, ((BottomNavigationView) screen.findViewById(R.id.bottomNavigation)).getSelectedItemId());
    }

    @Test
    public void loggingInThroughTheFormOpensMainActivityOrShowsTheError() throws Exception {
        Activity login = start();
        ((EditText) login.findViewById(R.id.etEmail)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong password leaves an error text on screen and no session user.
        assertTrue(((TextView) login.findViewById(R.id.tvError)).getText().length() > 0);
        assertEquals(null, SessionManager.getInstance().getCurrentUser());

        ((EditText) login.findViewById(R.id.etPassword)).setText("secret123");
        login.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        User user = SessionManager.getInstance().getCurrentUser();
        assertEquals("anna@example.com", user.getEmail());
        // The login screen starts the next one itself, so follow picks up from that intent rather
        // than from the launcher.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertTrue(Screens.follow(next) instanceof MainActivity);
    }
}
