/*
 * Walks sign-up from the login screen's link through SignUpInfoActivity against the stub server.
 * firstPage fills in name, email and age and presses Save. A test then either lets a simulated GPS
 * fix set the place or searches for one, picks what is looked for and a gender, and registers.
 * latitude reads back the stored location. The shared idle helper advances the main looper by
 * simulated milliseconds, so delayed work such as field validation runs before the next step.
 */
package com.mingle.twine.activities.onboarding;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.models.User;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import launcher.Screens;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import app.user.ApiClient;
import server.ServerTestBase;
import server.StubServer;
import session.SessionManager;
import signup.SignUpFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up from the login screen's link: the first page's rules, the details, the place, registration. */
@RunWith(RobolectricTestRunner.class)
public class SignUpInfoActivityTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Subscribe
    public void onEvent(Object event) {
    }

    /**
     * Advances the main looper's clock by ms and runs everything due in that window; it is public
     * and static so other tests can reuse it.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens sign-up from the login screen, fills the first page and presses Save. */
    private SignUpInfoActivity firstPage(String email, String age) throws Exception {
        // Starts from the splash screen, whose sign-up link starts SignUpInfoActivity.
        Activity login = Screens.follow(new Intent(app, SplashScreenActivity.class));
        login.findViewById(R.id.tvSignUp).performClick();
        SignUpInfoActivity signUp = (SignUpInfoActivity) Screens.follow(shadowOf(login).getNextStartedActivity());
        ((EditText) signUp.findViewById(R.id.etName)).setText("Ivy");
        ((EditText) signUp.findViewById(R.id.etEmail)).setText(email);
        ((EditText) signUp.findViewById(R.id.etAge)).setText(age);
        // 700 ms lets the fields' delayed validation run before Save is pressed.
        idle(700);
        signUp.findViewById(R.id.btnSave).performClick();
        idle(500);
        return signUp;
    }

    private double latitude() {
        // The latitude is stored as the raw bits of a double in a long preference; the default of
        // 0 decodes to 0.0 when nothing is stored.
        return Double.longBitsToDouble(app.getSharedPreferences("app_config", Context.MODE_PRIVATE).getLong("latitude", 0));
    }

    private static Object page(FragmentActivity activity) {
        // The current sign-up page is the fragment in the content container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layoutContent);
    }

    @Test
    public void signingUpWithTheDeviceLocationRegistersOnTheServerAndOpensHome() throws Exception {
        // Location permission lets the screen read the simulated GPS fix below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SignUpInfoActivity signUp = firstPage("ivy@example.com", "25");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.29);
        fix.setLongitude(103.85);
        // Delivers the fix through the shadow LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(100);
        signUp.findViewById(R.id.tvLookingFor).performClick();
        idle(100);
        ((ListView) ((Fragment) page(signUp)).requireView()).performItemClick(null, 2, 2);
        signUp.onBackPressed();
        idle(100);
        assertEquals("both", signUp.getSelectedLookingFor());
        ((RadioGroup) signUp.findViewById(R.id.rgGender)).getChildAt(1).performClick();
        signUp.findViewById(R.id.btnNext).performClick();
        idle(100);
        User user = SessionManager.getInstance().getCurrentUser();
        assertEquals("ivy@example.com", user.getEmail());
        assertEquals("both", user.getGender()); // the gender looked for, which the app's filter keeps in the user's gender
        // Reads the new user back from the server while signed in as a seeded account through the
        // as helper; there the user's own gender is female.
        assertEquals("female", as(ApiClient.getInstance().login("leo@example.com", StubServer.SEED_PASSWORD).blockingGet(),
                () -> ApiClient.getInstance().fetchUser(user.getId(), new HashMap<>()).blockingGet().getGender()));
        // The simulated fix's latitude was stored, to within 0.001.
        assertEquals(1.29, latitude(), 0.001);
        assertTrue(Screens.follow(shadowOf(signUp).getNextStartedActivity()) instanceof MainActivity);
    }

    @Test
    public void withoutALocationThePlacePickedInTheSearchIsUsed() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler becomes a test clock, so delays on it pass only when the
        // test advances the clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        SignUpInfoActivity signUp = firstPage("ivo@example.com", "30");
        // No location permission is granted in this test, and Next leads to the place search.
        signUp.findViewById(R.id.btnNext).performClick();
        idle(100);
        ((EditText) signUp.findViewById(R.id.searchInput)).setText("Sing");
        // Advances the test clock one second so the typed query is acted on.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(100);
        RecyclerView places = signUp.findViewById(R.id.recyclerView);
        // Picking the first result registers the user.
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(100);
        assertEquals("ivo@example.com", SessionManager.getInstance().getCurrentUser().getEmail());
        // A non-zero latitude shows that a location from the chosen place was stored.
        assertTrue(latitude() != 0);
    }

    @Test
    public void theFirstPageKeepsAWrongEmailOrAnAgeOutsideTheLimits() throws Exception {
        // Age 17 is rejected with the screen's own invalid-age message, and the page stays the
        // sign-up fragment.
        SignUpInfoActivity signUp = firstPage("ivy@example.com", "17");
        assertEquals(signUp.getInvalidAgeMessage(), ((EditText) signUp.findViewById(R.id.etAge)).getError().toString());
        assertTrue(page(signUp) instanceof SignUpFragment);
        ((EditText) signUp.findViewById(R.id.etEmail)).setText("ivy@");
        idle(700);
        assertEquals(signUp.getString(R.string.tw_feedback_validate_email_invalid_format),
                String.valueOf(((TextInputLayout) signUp.findViewById(R.id.textLayoutEmail)).getError()));
        assertFalse(signUp.findViewById(R.id.btnSave).isEnabled());
    }
}
