package launcher;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.storage.DataAccess;
import app.util.FeedManager;

import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.room.TwineRoomDatabase;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import server.ServerTestBase;

import static org.robolectric.Shadows.shadowOf;

/** Signs a user up and starts the app from its launcher to the home screen. */
public abstract class HomeTestBase extends ServerTestBase {
    /** What the app posted on the bus during the test, from any thread. */
    protected final List<Object> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /** Feed users kept from an earlier test's server stay out of this one. */
    @Before
    public void forgetFeeds() throws Exception {
        FeedManager.getInstance().setWhoOnlineUsers(new ArrayList<>());
        FeedManager.getInstance().clearPeopleILiked();
        FeedManager.getInstance().clearViewedMe();
        // A value an earlier test posted to the app-wide badge count, whose delivery the looper's reset dropped, would hold back every later one.
        Field pending = androidx.lifecycle.LiveData.class.getDeclaredField("mPendingData");
        Field notSet = androidx.lifecycle.LiveData.class.getDeclaredField("NOT_SET");
        pending.setAccessible(true);
        notSet.setAccessible(true);
        pending.set(FeedManager.getInstance().getNotificationCountLiveData(), notSet.get(null));
    }

    @After
    public void closeDatabase() throws Exception {
        DataAccess.closeDatabase();
        Field instance = TwineRoomDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected MainActivity startHome(String name) throws Exception {
        signUp(name);
        return (MainActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the in-app banner that shows the text. */
    protected static void tapBanner(android.app.Activity activity, String text) {
        idle(1000);
        View banner = find(activity.getWindow().getDecorView(), text);
        if (banner == null) throw new AssertionError("no banner: " + text + " in " + Screens.texts(activity));
        ((View) banner.getParent().getParent()).performClick();
        idle(0);
    }

    private static View find(View view, String text) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text && ((TextView) view).getText().toString().contains(text)) return view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
