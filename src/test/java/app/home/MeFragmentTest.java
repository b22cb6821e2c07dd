package app.home;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import app.feed.ui.FeedMediaItemFragment;
import server.StubServer;

import androidx.appcompat.widget.Toolbar;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.coin.GetCoinsActivity;
import com.mingle.twine.activities.feedusers.PeopleILikedActivity;
import com.mingle.twine.activities.myprofile.MyProfileActivity;
import com.mingle.twine.activities.myprofile.MyProfileMediasActivity;
import com.mingle.twine.activities.myprofile.MyProfilePreviewActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.activities.notification.NotificationsActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.activities.settings.AccountSettingsActivity;
import com.mingle.twine.activities.verifyaccount.VerifyPhotoActivity;
import com.mingle.twine.models.requests.UploadMedia;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.user.ApiClient;
import androidx.appcompat.app.AlertDialog;
import launcher.Screens;
import org.robolectric.shadows.ShadowDialog;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends MeTabTestBase {

    @Test
    public void theDashboardShowsTheUserAndSavesTheFeedSearchSwitch() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Activity main = openMeTab();
        assertEquals("Mia", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        CompoundButton showInSearch = main.findViewById(R.id.swShowInFeedSearch);
        assertTrue(showInSearch.isChecked());

        showInSearch.performClick();
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
        assertTrue(ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet().isFeedSearchHidden());
        assertFalse(showInSearch.isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.layoutVerifiedAccount).getVisibility());
    }

    @Test
    public void theUsersMediaArePagesOfItsPager() throws Exception {
        runJobsAtOnce();
        SessionManager.getInstance().saveUser(ApiClient.getInstance().login("anna@example.com", StubServer.SEED_PASSWORD).blockingGet());
        Activity main = showMeTab();
        assertEquals("1/3", ((TextView) main.findViewById(R.id.tvMediaIndicator)).getText().toString());
        View pager = main.findViewById(R.id.vpMedia);
        assertTrue(FragmentManager.findFragment(pager).getChildFragmentManager().findFragmentByTag("f0") instanceof FeedMediaItemFragment);
        ((ViewGroup) ((ViewGroup) pager).getChildAt(0)).getChildAt(0).performClick();
        idle();
        assertEquals(MyProfilePreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEditFormSavesWhatTheProfileShowsAndAsksBeforeLeavingUnsavedChanges() throws Exception {
        MyProfileActivity edit = (MyProfileActivity) open(openMeTab(), R.id.btnMyProfile);
        assertEquals("Mia", ((EditText) edit.findViewById(R.id.etDisplayName)).getText().toString());
        assertTrue(Screens.texts(edit).contains(edit.getString(R.string.tw_setting_unknown_location)));
        ((EditText) edit.findViewById(R.id.etDisplayName)).setText("Mimi");
        ((EditText) edit.findViewById(R.id.etAboutMe)).setText("Hiking and tea");
        ((CompoundButton) ((ViewGroup) edit.findViewById(R.id.layoutLabels)).getChildAt(1)).setChecked(true);
        edit.onBackPressed();
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.tw_edit_profile_save_notification), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(edit.isFinishing());

        edit.findViewById(R.id.btnSave).performClick();
        idle();
        User saved = ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet();
        assertEquals("Mimi", saved.getDisplayName());
        assertEquals("Hiking and tea", saved.getBio());
        assertEquals("Music", saved.getLabels().get(0).getName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aVerifiedUserSavesTheOnlineStatusSwitch() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        runJobsAtOnce();
        user = signUp("Mia");
        ApiClient.getInstance().uploadVerificationPhoto(new UploadMedia(RuntimeEnvironment.getApplication())).blockingGet();
        ApiClient.getInstance().checkVerification(user.getId()).blockingAwait();
        SessionManager.getInstance().saveUser(ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet());
        Activity main = showMeTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutVerifiedAccount).getVisibility());
        CompoundButton online = main.findViewById(R.id.swOnlineStatus);
        online.performClick();
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
        assertEquals(online.isChecked(), ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet().getUserSetting().isOnlineStatusVisible());
        assertTrue(online.isChecked());
    }

    @Test
    public void itsButtonsOpenTheirScreens() throws Exception {
        Activity main = openMeTab();
        int[] buttons = {R.id.btnMyProfile, R.id.btnPowerAccount, R.id.btnGetCoins, R.id.btnPeopleILiked,
                R.id.layoutVerifyPhoto, R.id.btnAccountSettings, R.id.btnEditProfile};
        Class<?>[] screens = {MyProfileActivity.class, PowerAccountActivity.class, GetCoinsActivity.class,
                PeopleILikedActivity.class, VerifyPhotoActivity.class, AccountSettingsActivity.class, MyProfileMediasActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.action_notification).getActionView().performClick();
        idle();
        assertEquals(NotificationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
