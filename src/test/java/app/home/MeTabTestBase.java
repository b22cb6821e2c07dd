package app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import app.user.ApiClient;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.UploadMedia;
import com.mingle.twine.models.response.amazons3.S3PhotoVerificationResponse;
import launcher.Screens;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import server.ServerTestBase;
import session.SessionManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app with a new account signed in and opens its Me tab. */
public abstract class MeTabTestBase extends ServerTestBase {
    protected User user;

    @Subscribe
    public void onEvent(Object event) {
    }

    protected Activity openMeTab() throws Exception {
        runJobsAtOnce();
        user = signUp("Mia");
        return showMeTab();
    }

    /** Starts the app with the session user and opens its Me tab. */
    protected static Activity showMeTab() throws Exception {
        Activity main = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.tab_action_me);
        idle();
        return main;
    }

    /** Runs what the main thread has queued, past any click debounce. */
    protected static void idle() {
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a verification photo as the app does, and has the stand-in's moderator decide on it. */
    protected void moderate(boolean approved) throws Exception {
        TwineApplication app = TwineApplication.getInstance();
        S3PhotoVerificationResponse slot = ApiClient.getInstance().uploadVerificationPhoto(new UploadMedia(app)).blockingGet();
        app.saveVerificationPhoto(slot.getVerificationResult(), File.createTempFile("verify", ".jpg").getPath(), slot.getUploadData(), null);
        idle();
        int id = SessionManager.getInstance().getCurrentUser().getId();
        server.decideVerification(id, approved);
        SessionManager.getInstance().saveUser(ApiClient.getInstance().fetchUser(id, Collections.emptyMap()).blockingGet());
    }

    /** Clicks a view and follows the screen that the click starts. */
    protected static Activity open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : Screens.follow(next);
    }

    /** Clicks the first visible view under root that shows the text; true when one was found. */
    protected static boolean clickText(View root, CharSequence text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) return root.performClick();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Waits for work on background threads (up to 10 s), running the main thread's queue meanwhile. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
