/*
 * Robolectric tests of the settings screens against a stub server: account name edit and account
 * deletion, push channel switches, the language choice, and the info pages shown in web views.
 * Each test signs up or logs in a user and opens the screen through the Screens helper. It finds
 * controls by type with a depth-first search of the window and checks the result by fetching the
 * user again from the server or from the session. The info-page test also loads each page's URL
 * over HTTP from the stub server.
 */
package com.mingle.twine.activities.settings;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import app.user.ApiClient;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.User;
import launcher.Screens;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.ServerTestBase;
import server.StubServer;
import session.SessionManager;

import static com.mingle.twine.activities.onboarding.SignUpInfoActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens: account, push channels, language, and the pages served by the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends ServerTestBase {
    /**
     * Used as the context for the intents and for reading the app-level started activity.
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
     * Reads the user fresh from the server with no extra query parameters, so assertions see what
     * was saved rather than the session copy.
     */
    private User fetch(User user) {
        return ApiClient.getInstance().fetchUser(user.getId(), new HashMap<>()).blockingGet();
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, including the given
     * view itself, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        // The loop condition checks for ViewGroup first, so a leaf view ends the loop without a
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The decor view holds the whole window, so find also reaches views outside the content
     * layout.
     */
    private static View content(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void accountSettingsSaveTheNameAfterAnEdit() throws Exception {
        User user = signUp("Kai");
        Activity settings = Screens.follow(new Intent(app, AccountSettingsActivity.class));
        // The save action stays hidden until a field changes.
        assertFalse(shadowOf(settings).getOptionsMenu().findItem(R.id.action_save).isVisible());
        // The first EditText in the tree is taken to be the display name field.
        find(content(settings), EditText.class).setText("Kai Lee");
        idle(100);
        assertTrue(shadowOf(settings).getOptionsMenu().findItem(R.id.action_save).isVisible());
        shadowOf(settings).clickMenuItem(R.id.action_save);
        idle(100);
        assertEquals("Kai Lee", fetch(user).getDisplayName());
        // A save is followed by another activity being started, recorded on the application's
        // shadow.
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deletingTheAccountFromTheSettingsSignsOut() throws Exception {
        signUp("Kim");
        Activity settings = Screens.follow(new Intent(app, AccountSettingsActivity.class));
        // The first Button in the window is the delete action; its confirmation dialog is answered
        // with the positive button.
        find(content(settings), Button.class).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // A confirmed delete shows a toast and clears the session user.
        assertEquals(app.getString(R.string.tw_account_deleted), ShadowToast.getTextOfLatestToast());
        assertNull(SessionManager.getInstance().getCurrentUser());
    }

    @Test
    public void pushSettingsSaveTheChangedChannel() throws Exception {
        User user = signUp("Lou");
        Activity push = Screens.follow(new Intent(app, PushNotificationConfigActivity.class));
        // The first switch is taken to be the first push channel, which starts switched on.
        SwitchCompat first = find(content(push), SwitchCompat.class);
        assertTrue(first.isChecked());
        // Turning one switch off shows the save action, and saving finishes the screen.
        first.performClick();
        assertTrue(shadowOf(push).getOptionsMenu().findItem(R.id.action_save).isVisible());
        shadowOf(push).clickMenuItem(R.id.action_save);
        idle(100);
        // Only the toggled option changes on the server; the second one keeps its value.
        assertFalse(fetch(user).getUserSetting().getOption1());
        assertTrue(fetch(user).getUserSetting().getOption2());
        assertTrue(push.isFinishing());
    }

    @Test
    public void theChosenLanguageIsSavedToTheServerAndTheAppRestarts() throws Exception {
        User user = signUp("Mei");
        Activity language = Screens.follow(new Intent(app, LanguageSettingActivity.class));
        assertFalse(language.isFinishing());
        ListView list = language.findViewById(R.id.listView);
        // Clicking list position 1 picks the second language, which the server stores as "zh".
        list.performItemClick(null, 1, 1);
        language.findViewById(R.id.saveButton).performClick();
        idle(100);
        // The code is read back from the server, and a restart is seen as a new activity started
        // from the application.
        assertEquals("zh", fetch(user).getLanguageCode());
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theInfoPagesComeFromTheServerInTheUsersLanguage() throws Exception {
        // Logs in with the stub server's seeded account instead of signing up, so the user has the
        // seeded language.
        SessionManager.getInstance().saveUser(ApiClient.getInstance().login("anna@example.com", StubServer.SEED_PASSWORD).blockingGet());
        for (Class<? extends Activity> page : new Class[]{PrivacyPolicyActivity.class, TermConditionsActivity.class,
                CodeOfConductActivity.class, FAQActivity.class}) {
            // Each page shows a web view, and its last loaded URL must be under the stub server's
            // info path.
            String url = shadowOf(find(content(Screens.follow(new Intent(app, page))), WebView.class)).getLastLoadedUrl();
            assertTrue(url, url.startsWith(server.url() + "info/singaporecupid/"));
            // Each URL is fetched over real HTTP from the stub server and must answer 200 with
            // HTML.
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, http.getResponseCode());
            assertTrue(http.getContentType().startsWith("text/html"));
            // All pages except the FAQ carry the English language preference at the end of their
            // URL.
            assertTrue(url, page == FAQActivity.class || url.endsWith("language_preference=en"));
        }
    }
}
