/*
 * Robolectric tests of the swipe deck on the meet tab, driven through its buttons, a synthetic
 * swipe and the dialogs it opens. The helpers read the top card of the swipeView, click a button
 * inside it and idle, and ask the API client who has been liked. Tests check the outcome against
 * server data (likes, credits, sent reports), the next started activity and the visibility of the
 * empty and loading views. Later tests cover restarts from the splash screen, paging, rewind for
 * free and paying users, reporting, and the chain of start-up dialogs.
 */
package app.feed.ui;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.core.AppConfig;
import app.user.ApiClient;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.views.adapters.viewholder.meetcard.MeetCardFeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.activities.feedusers.FeedFilterActivity;
import com.mingle.twine.models.eventbus.FeedUserFilterChanged;
import launcher.HomeTestBase;
import launcher.Screens;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import dialogs.DailyCoinsDialog;
import dialogs.SaleEventDialog;
import dialogs.WarningDialog;
import dialogs.WelcomeDialog;
import org.robolectric.RuntimeEnvironment;
import managers.PrefsManager;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetCardFragmentTest extends HomeTestBase {
    /**
     * The top card is the last child, the one drawn over the others; on an empty deck
     * getChildAt(-1) gives null and callers fail.
     */
    private static View top(MainActivity main) {
        ViewGroup deck = main.findViewById(R.id.swipeView);
        return deck.getChildAt(deck.getChildCount() - 1);
    }

    private static String name(MainActivity main) {
        // Callers split this text at the first comma and compare the part before it with names
        // from the API.
        return ((TextView) top(main).findViewById(R.id.tvNameAge)).getText().toString();
    }

    private static void tap(MainActivity main, int button) {
        // Finds the button inside the top card only, then idles with 1000 so the card's move can
        // finish.
        top(main).findViewById(button).performClick();
        idle(1000);
    }

    private static List<String> liked(User me) {
        List<String> names = new ArrayList<>();
        // Reads only the first page of the people this user liked, with a blocking call.
        for (FeedUser u : ApiClient.getInstance().getPeopleILiked(me.getId(), 1).blockingGet()) names.add(u.getName());
        return names;
    }

    @Test
    public void likeSkipMessageAndHiOnTheDeck() throws Exception {
        MainActivity main = startHome("Kim");
        User me = SessionManager.getInstance().getCurrentUser();
        AppConfig.getInstance().setHiConfirmCount(main, 1);
        String first = name(main);
        tap(main, R.id.btnLike);
        // The liked list is the failure message, so a miss prints who was liked.
        assertTrue(liked(me).toString(), liked(me).contains(first.split(",")[0]));
        String second = name(main);
        tap(main, R.id.btnSkip);
        String third = name(main);
        // A skip must bring up a different card and must not count as a like.
        assertTrue(!second.equals(third) && !liked(me).contains(second.split(",")[0]));
        tap(main, R.id.btnMessage);
        // getNextStartedActivity takes the next intent that Robolectric recorded for the activity.
        assertEquals(InboxConversationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.btnHi);
        assertTrue(liked(me).contains(third.split(",")[0]));
        // Credits are fetched from the API rather than read from the session copy, so the charge
        // for the hi is seen as the server holds it.
        assertEquals(80, ApiClient.getInstance().fetchUser(me.getId(), new java.util.HashMap<>()).blockingGet().getCredits());
    }

    @Test
    public void theDeckEndsInItsEmptyState() throws Exception {
        MainActivity main = startHome("Kim");
        // The answers come back on a later turn of the main thread, as on a device, while the last card still leaves.
        io.reactivex.android.plugins.RxAndroidPlugins.reset();
        ViewGroup deck = main.findViewById(R.id.swipeView);
        // Skips up to 40 times until no card is left; the bound ends the loop even if the deck
        // never empties.
        for (int i = 0; i < 40 && deck.getChildCount() > 0; i++) tap(main, R.id.btnSkip);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutEmpty).getVisibility());
    }

    @Test
    public void aFailedFirstPageEndsInTheEmptyState() throws Exception {
        MainActivity main = startHome("Kim");
        // Points the client at port 1 on the local host, where nothing listens, so the reload
        // started by the filter event fails.
        ApiClient.setBaseUrl("http://127.0.0.1:1");
        EventBus.getDefault().post(new FeedUserFilterChanged());
        idle(0);
        // After the failure the loading indicator must be hidden and the empty state shown, not
        // left spinning.
        assertEquals(View.GONE, main.findViewById(R.id.progressLoading).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutEmpty).getVisibility());
    }

    @Test
    public void aCardIsShownToAUserWhoseConfigIsNotLoaded() throws Exception {
        MainActivity main = startHome("Kim");
        JsonObject me = new Gson().toJsonTree(SessionManager.getInstance().getCurrentUser()).getAsJsonObject();
        // Removes config from the saved user, so the card must be shown without it.
        me.remove("config");
        SessionManager.getInstance().saveUser(new Gson().fromJson(me, User.class));
        String first = name(main);
        View deck = main.findViewById(R.id.swipeView);
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Synthesizes a leftward swipe: down at 90% of the width and move and up at 10%, at
            // half height, all with one timestamp; on a 1080 px wide deck that is from 972 to 108.
            deck.dispatchTouchEvent(MotionEvent.obtain(t, t, action, deck.getWidth() * (action == MotionEvent.ACTION_DOWN ? 0.9f : 0.1f), deck.getHeight() / 2f, 0));
        }
        idle(1000);
        // A new name on top shows the swipe went through.
        assertFalse(first.equals(name(main)));
    }

    @Test
    public void theProfileSheetShowsTheAboutTextThatAnEarlierProfileLacked() throws Exception {
        MainActivity main = startHome("Kim");
        // user() reads the first resolver of the deck and is called again after the skip, so each
        // change lands on the card that is first at that moment.
        user(main).setAboutMe(null);
        tap(main, R.id.tvNameAge);
        tap(main, R.id.btnSkip);
        user(main).setAboutMe("Likes hiking");
        tap(main, R.id.tvNameAge);
        // The about text must show even though an earlier profile sheet opened without one.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvAbout).getVisibility());
    }

    private static FeedUser user(MainActivity main) {
        return ((MeetCardFeedUser) ((com.mindorks.placeholderview.SwipePlaceHolderView) main.findViewById(R.id.swipeView)).getAllResolvers().get(0)).getFeedUser();
    }

    @Test
    public void aSkippedCardStaysOutOfTheDeckAfterARestartAndNoUserComesTwice() throws Exception {
        MainActivity main = startHome("Kim");
        String skipped = name(main);
        tap(main, R.id.btnSkip);
        // Restarts the app from the splash screen and follows it to the new home activity.
        main = (MainActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        idle(1000);
        List<String> names = deck(main);
        // The deck after restart must be non-empty and must not hold the skipped user; the next
        // line requires no name to appear twice.
        assertFalse(names.toString(), names.isEmpty() || names.contains(skipped.split(",")[0]));
        assertEquals(names.toString(), new java.util.HashSet<>(names).size(), names.size());
    }

    /**
     * Collects names only from resolvers that are feed user cards and passes over any other kind
     * of card.
     */
    private static List<String> deck(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (Object card : ((com.mindorks.placeholderview.SwipePlaceHolderView) main.findViewById(R.id.swipeView)).getAllResolvers()) {
            if (card instanceof MeetCardFeedUser) names.add(((MeetCardFeedUser) card).getFeedUser().getName());
        }
        return names;
    }

    @Test
    public void theNextPageBringsTheUsersAfterTheDeck() throws Exception {
        // Eight more users exist before the home screen starts, so the deck has to bring a later
        // page.
        for (int i = 0; i < 8; i++) signUp("P" + i);
        MainActivity main = startHome("Kim");
        tap(main, R.id.btnSkip);
        tap(main, R.id.btnSkip);
        List<String> names = deck(main);
        // Distinct names are counted through a HashSet, so a user repeated across pages would
        // lower the count.
        assertEquals(names.toString(), 11, new java.util.HashSet<>(names).size());
    }

    @Test
    public void rewindSendsFreeUsersToUpgradeAndPutsTheCardBackForPowerUsers() throws Exception {
        MainActivity main = startHome("Kim");
        String first = name(main);
        tap(main, R.id.btnSkip);
        tap(main, R.id.btnRewind);
        // A free user's rewind opens the upgrade screen and does not bring the card back.
        assertEquals(PowerAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Sets the subscription on the session's user object itself, so the next rewind sees a
        // paying user.
        SessionManager.getInstance().getCurrentUser().setActiveSubscription(true);
        tap(main, R.id.btnRewind);
        assertEquals(first, name(main));
    }

    /**
     * Finds the view with this text in the latest dialog, clicks it and idles; it returns the view
     * so the caller can keep checking it.
     */
    private static View pick(String text) {
        View option = Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        option.performClick();
        idle(0);
        return option;
    }

    /**
     * Opens the profile overlay from the name, then the action sheet from More; the sheet is found
     * by its simple class name and its title must be the block string before report is chosen.
     */
    private static void report(MainActivity main, String reason, String subReason) {
        tap(main, R.id.tvNameAge);
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewProfileOverlay).getVisibility());
        main.findViewById(R.id.btnMore).performClick();
        idle(0);
        ProfileActionDialog sheet = (ProfileActionDialog) main.getSupportFragmentManager().findFragmentByTag(ProfileActionDialog.class.getSimpleName());
        assertEquals(main.getString(R.string.tw_block), ((TextView) sheet.getDialog().findViewById(R.id.titleText)).getText().toString());
        sheet.getDialog().findViewById(R.id.reportOption).performClick();
        idle(0);
        pick(reason);
        pick(subReason);
    }

    private String sent(int i) {
        JsonObject r = server.reports.get(i);
        // Joins reason, sub-reason and free text with slashes, so an empty text leaves a trailing
        // slash, as in spam/under_age/.
        return r.get("reason").getAsString() + "/" + r.get("sub_reason").getAsString() + "/" + r.get("free_text").getAsString();
    }

    @Test
    public void theProfileSheetReportsTheUserWithASubReasonAndText() throws Exception {
        MainActivity main = startHome("Kim");
        String first = name(main);
        report(main, "spam", "under_age");
        assertEquals("spam/under_age/", sent(0));
        assertEquals(main.getString(R.string.tw_report_sent), ShadowToast.getTextOfLatestToast());
        // A reported user's card leaves the top of the deck.
        assertTrue(!first.equals(name(main)));
        report(main, "fake_profile", "other");
        View send = Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.tw_report_send));
        // With other as the sub-reason, send stays disabled while the text is empty.
        assertFalse(send.isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A full back key press, down then up, sent to the report dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
        // After back the same dialog is still showing and the send button is gone; picking other
        // again brings it back.
        assertTrue(dialog.isShowing() && send.getVisibility() == View.GONE);
        pick("other");
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(1)).setText("Fake photos");
        assertTrue(send.isEnabled());
        pick(main.getString(R.string.tw_report_send));
        assertEquals("fake_profile/other/Fake photos", sent(1));
        // Sending closes the dialog, and the text typed reaches the server as the free text.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theDailySetOpensAtStartAndAFilterChangeRebuildsTheDeck() throws Exception {
        MainActivity main = startHome("Kim");
        User me = SessionManager.getInstance().getCurrentUser();
        // Opening the home screen records today's day of the year as the daily likes day for this
        // user.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), PrefsManager.getInstance().getDailyLikesDay(main, me.getId()));
        ViewGroup deck = main.findViewById(R.id.swipeView);
        assertTrue(deck.getChildCount() > 0);
        // Likes five users by id straight through the API, then the filter event rebuilds the
        // deck, which must come back with no cards.
        for (int id = 1; id <= 5; id++) ApiClient.getInstance().like(id, new HashMap<>()).blockingAwait();
        EventBus.getDefault().post(new FeedUserFilterChanged());
        idle(0);
        assertEquals(0, deck.getChildCount());
        main.findViewById(R.id.btnFilter).performClick();
        idle(0);
        assertEquals(FeedFilterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStartUpChainShowsTheWarningTheDailyCoinsTheSaleAndTheWelcomeInTurn() throws Exception {
        // Appends warning, daily coins and sale fields by cutting the closing brace off the
        // serialized user, so this only works while that JSON ends in a single closing brace.
        String json = new Gson().toJson(signUp("Kim"));
        SessionManager.getInstance().saveUser(new Gson().fromJson(json.substring(0, json.length() - 1) + ",\"warning_thresholds\":[1,3],"
                + "\"warning_info\":{\"reports\":1},\"daily_coins\":5,\"sale_event_campaign\":{\"active\":true,\"title\":\"Sale\"}}", User.class));
        MainActivity main = (MainActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        // Takes the intent recorded by the start, so the later check sees only the one started by
        // the sale dialog.
        shadowOf(main).getNextStartedActivity();
        idle(0);
        androidx.fragment.app.FragmentManager fm = main.getSupportFragmentManager();
        ((AlertDialog) ((WarningDialog) fm.findFragmentByTag(WarningDialog.class.getName())).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Confirming the warning stores warning level 1 for this user.
        assertEquals(1, PrefsManager.getInstance().getWarningLevel(main, SessionManager.getInstance().getCurrentUser().getId()));
        ((AlertDialog) ((DailyCoinsDialog) fm.findFragmentByTag(DailyCoinsDialog.class.getName())).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        ((SaleEventDialog) fm.findFragmentByTag(SaleEventDialog.class.getName())).getDialog().findViewById(R.id.btnUpgrade).performClick();
        idle(0);
        // The sale dialog's upgrade button opens the upgrade screen, and the chain still goes on
        // to the welcome dialog.
        assertEquals(PowerAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fm.getFragments().stream().anyMatch(f -> f instanceof WelcomeDialog));
    }
}
