package app.media;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.user.ApiClient;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.myprofile.MyProfilePreviewActivity;
import launcher.HomeTestBase;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StubServer;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedMediaFragmentTest extends HomeTestBase {
    @Test
    public void aUsersMediaPagesThroughAndOpensTheProfile() throws Exception {
        SessionManager.getInstance().saveUser(ApiClient.getInstance().login("anna@example.com", StubServer.SEED_PASSWORD).blockingGet());
        Activity screen = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), MyProfilePreviewActivity.class));
        TextView indicator = screen.findViewById(R.id.pageIndicator);
        assertEquals("1/3", indicator.getText().toString());
        ((ViewPager2) screen.findViewById(R.id.mediaPager)).setCurrentItem(2, false);
        idle(0);
        assertEquals("3/3", indicator.getText().toString());
        screen.findViewById(R.id.profileButton).performClick();
        idle(0);
        FeedProfileActivity profile = (FeedProfileActivity) Screens.follow(shadowOf(screen).getNextStartedActivity());
        assertEquals("anna", profile.getTitle().toString());
    }
}
