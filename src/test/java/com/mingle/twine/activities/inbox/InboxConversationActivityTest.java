/*
 * Robolectric tests of the inbox tab and the conversation screen, with conversations kept by the
 * stub server and delivered over its realtime link. signInKim creates both users and stores Kim's
 * session with her inbox id. startKim follows a launcher intent and waits until the server sees
 * Kim listening and the app holds an inbox session. The other side then acts as Leo through the
 * API, through a second InboxService on its own MessagingClient, or through messages placed on the
 * server directly. Several tests move Rx work from running in place onto real threads so realtime
 * events, banners and blocking behave as on a device, and await moves the paused clock while real
 * time passes.
 */
package com.mingle.twine.activities.inbox;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.innovate.SingaporeSocial.R;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.services.InboxService;
import com.mingle.inbox.services.MessagingClient;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.models.AudioMessageModel;
import com.mingle.twine.models.PlayerStateModel;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.PusherConnectionEvent;
import com.mingle.twine.models.camera.VideoPlayerTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.audio.AudioPlayer;
import app.audio.ExoAudioPlayer;
import app.dialogs.MediaPreviewDialog;
import app.user.ApiClient;
import launcher.HomeTestBase;
import launcher.Screens;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import com.pusher.client.connection.ConnectionState;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import server.StubServer;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conversations kept on the server, seen from Kim's app; Leo plays the other user. */
@RunWith(RobolectricTestRunner.class)
public class InboxConversationActivityTest extends HomeTestBase {
    /**
     * Both set by signInKim before any screen starts.
     */
    private User kim, leo;

    /** Kim, signed in again with her saved session, whose inbox id an earlier start stored; Leo signed up before. */
    private void signInKim() throws Exception {
        leo = signUp("Leo");
        kim = signUp("Kim");
        // Her inbox user id is fetched and put on the saved user; the texting test later addresses
        // Leo's first message to this id.
        kim.setInboxUserId(ApiClient.getInstance().getInboxUserId(kim.getId()).blockingGet().getInboxUserId());
        SessionManager.getInstance().saveUser(kim);
    }

    /** Kim at home from the launcher, once the app has connected her inbox and realtime link as it starts. */
    private MainActivity startKim(Intent launch) throws Exception {
        MainActivity main = (MainActivity) Screens.follow(launch);
        // Waits in real time only, up to about six seconds, until the server has Kim listening for
        // realtime events and the app has an inbox session; the tests rely on both.
        await(0, () -> server.isListening(kim.getId()) && TwineApplication.getInstance().getSession() != null);
        return main;
    }

    private MainActivity startKim() throws Exception {
        signInKim();
        return startKim(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
    }

    private int leoInboxId() throws Exception {
        // Fetched through as() under Leo's account, since the id belongs to him.
        return as(leo, () -> ApiClient.getInstance().getInboxUserId(leo.getId()).blockingGet().getInboxUserId());
    }

    /** Leo's inbox, through the same library as the app's. */
    private InboxService leosInbox(MessagingClient client) throws Exception {
        InboxService inbox = new InboxService(client);
        // Connects with Leo's inbox id, username, auth token and a language code, so this service
        // sees his side of the conversations the app shows Kim.
        inbox.connect(leoInboxId(), leo.getUsername(), leo.getAuthToken(), "en");
        return inbox;
    }

    /**
     * Moves the clock on by stepMillis at a time, 20 ms apart, until done: realtime events come on their own thread,
     * and the audio player reports its progress in real time while the paused clock lets the clip play out.
     */
    private static void await(long stepMillis, BooleanSupplier done) throws InterruptedException {
        // Checks once before any step, so a condition that already holds moves neither clock.
        boolean ok = done.getAsBoolean();
        // Up to 300 rounds, each moving the paused clock by stepMillis and sleeping 20 ms of real
        // time: with stepMillis 0 only real time passes, about six seconds in all, and with
        // stepMillis 100 the paused clock can move up to 30 seconds.
        for (int i = 0; i < 300 && !ok; i++) {
            idle(stepMillis);
            Thread.sleep(20);
            ok = done.getAsBoolean();
        }
        // Fails the test if the condition never held.
        assertTrue(ok);
    }

    private static TextView notificationBadge(MainActivity main) {
        // The badge sits in the action view of the toolbar's notification menu item.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notification).getActionView().findViewById(R.id.tvBadgeCount);
    }

    private static void showInbox(MainActivity main) {
        main.getBottomNavigationView().setSelectedItemId(R.id.tab_action_inbox);
        idle(100);
    }

    /** The conversation screen that the screen started last, if any. */
    private static Intent startedChat(MainActivity main) {
        Intent open = shadowOf(main).getNextStartedActivity();
        while (open != null && (open.getComponent() == null || !InboxConversationActivity.class.getName().equals(open.getComponent().getClassName()))) open = shadowOf(main).getNextStartedActivity();
        return open;
    }

    /** Opens the inbox tab's first conversation. */
    private static InboxConversationActivity openFirst(MainActivity main) throws Exception {
        showInbox(main);
        // The inbox tab's current fragment is a ListFragment; clicking position 0 opens its first
        // conversation, whose intent is then followed into a real activity.
        ListView rows = ((ListFragment) main.getInboxFragment().getCurrentFragment()).getListView();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        InboxConversationActivity chat = (InboxConversationActivity) Screens.follow(startedChat(main));
        idle(100);
        return chat;
    }

    /** The message's row, as last laid out. */
    private static View row(InboxConversationActivity chat, int position) {
        // getChildAt counts laid-out rows, so it matches a message's position only while every
        // message from the first is on screen.
        return ((RecyclerView) chat.findViewById(R.id.rvMessages)).getChildAt(position);
    }

    private static String label(InboxConversationActivity chat) {
        return ((Button) row(chat, 0).findViewById(R.id.btnAudio)).getText().toString();
    }

    private static MediaPreviewDialog tapForPreview(InboxConversationActivity chat, View view) {
        view.performClick();
        idle(100);
        // The dialog is found by its class's simple name as the fragment tag, and is null if the
        // tap opened none.
        return (MediaPreviewDialog) chat.getSupportFragmentManager().findFragmentByTag(MediaPreviewDialog.class.getSimpleName());
    }

    @Test
    public void aMatchMadeOnTheServerShowsInTheInboxAndOpens() throws Exception {
        MainActivity main = startKim();
        // Leo likes Kim under his own account and Kim then likes him back, which makes the match
        // and its greeting on the server.
        as(leo, () -> ApiClient.getInstance().like(kim.getId(), new HashMap<>()).blockingGet());
        ApiClient.getInstance().like(leo.getId(), new HashMap<>()).blockingAwait();
        showInbox(main);
        // The texts are passed as the failure message, so a miss shows everything on the screen.
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).containsAll(Arrays.asList("Leo", "You two have been matched!")));
        InboxConversationActivity chat = openFirst(main);
        assertEquals("Leo", chat.getTitle().toString());
        // Tapping the match message's text opens the preview with that message shown.
        MediaPreviewDialog preview = tapForPreview(chat, row(chat, 0).findViewById(R.id.tvText));
        assertEquals(View.VISIBLE, preview.requireView().findViewById(R.id.tvMessage).getVisibility());
    }

    @Test
    public void eachUserSeesTheOthersTextWhichShowsAsABannerWithTheBadgeOrInTheOpenConversation() throws Exception {
        MainActivity main = startKim();
        // Leo gets his own MessagingClient and inbox service, apart from the app's, so his
        // messages travel through the server to Kim.
        MessagingClient leoClient = new MessagingClient(RuntimeEnvironment.getApplication());
        InboxService leoInbox = leosInbox(leoClient);
        // The banner's work runs on io threads and comes back to the main thread, as on a device, until it is tapped.
        RxJavaPlugins.setIoSchedulerHandler(null);
        RxAndroidPlugins.reset();
        // Leo's first text is addressed by Kim's inbox id; the badge then waits for the realtime
        // event that counts it.
        leoClient.sendMessage(0, kim.getInboxUserId(), "Hi Kim").blockingGet();
        TextView badge = notificationBadge(main);
        await(0, () -> "1".equals(badge.getText().toString()));
        // The banner may not be up yet, so tapBanner is retried until it stops failing its own
        // assertions.
        await(0, () -> {
            try {
                tapBanner(main, "Hi Kim");
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        // Back to running Rx work in place on the calling thread, so the conversation screen and
        // sending finish within each call before the checks.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        InboxConversationActivity chat = (InboxConversationActivity) Screens.follow(startedChat(main));
        idle(100);
        assertTrue(Screens.texts(chat).contains("Hi Kim"));

        ((EditText) chat.findViewById(R.id.etMessage)).setText("Hi Leo, how are you?");
        chat.findViewById(R.id.btnSend).performClick();
        idle(100);
        assertTrue(Screens.texts(chat).contains("Hi Leo, how are you?"));
        // Leo's side sees the conversation under Kim's name with one unread message, her reply at
        // index 1 after his first text.
        InboxConversation atLeo = leoInbox.getConversations().get(0);
        assertEquals("Kim", atLeo.getTitle());
        assertEquals(1, atLeo.getUnreadCount());
        assertEquals("Hi Leo, how are you?", atLeo.getMessages().get(1).getText());

        // Leo answers in the existing conversation by its id; the 100 ms steps give the open
        // conversation time to receive and show it.
        leoClient.sendMessage(atLeo.getId(), 0, "Fine, thanks!").blockingGet();
        await(100, () -> Screens.texts(chat).contains("Fine, thanks!"));
    }

    @Test
    public void blockingTheSenderTakesHisRowOffTheNotificationBadge() throws Exception {
        MainActivity main = startKim();
        // Fetched while Rx work still runs in place, before the switch to io threads below.
        int leoInbox = leoInboxId();
        // The block's local work runs on an io thread, as on a device.
        RxJavaPlugins.setIoSchedulerHandler(null);
        RxAndroidPlugins.reset();
        // A message with an empty photo body is enough to make Kim's badge count one.
        server.sendMessage(leo.getId(), kim.getId(), "photos", new byte[0]);
        TextView badge = notificationBadge(main);
        await(0, () -> "1".equals(badge.getText().toString()));
        // Blocking takes both Leo's user id and his inbox id; the badge then falls back to zero.
        main.blockUser(leo.getId(), leoInbox);
        await(0, () -> "0".equals(badge.getText().toString()));
    }

    @Test
    public void aPhotoAndAVideoFromTheOtherUserOpenInThePreview() throws Exception {
        MainActivity main = startKim();
        // The photo is sent before the video, so the photo is in row 0 and the video in row 1.
        server.sendMessage(leo.getId(), kim.getId(), "photos", StubServer.class.getResourceAsStream("placeholder.jpg").readAllBytes());
        server.sendMessage(leo.getId(), kim.getId(), "videos", StubServer.class.getResourceAsStream("placeholder.mp4").readAllBytes());
        InboxConversationActivity chat = openFirst(main);

        MediaPreviewDialog photo = tapForPreview(chat, row(chat, 0).findViewById(R.id.ivMedia));
        assertEquals(View.VISIBLE, photo.requireView().findViewById(R.id.ivPhoto).getVisibility());
        photo.requireView().findViewById(R.id.btnClose).performClick();
        // The photo preview is closed first, so the next lookup by the same tag finds the video
        // preview.
        idle(100);
        MediaPreviewDialog video = tapForPreview(chat, row(chat, 1).findViewById(R.id.ivMedia));
        assertEquals(View.VISIBLE, video.requireView().findViewById(R.id.layoutVideo).getVisibility());
    }

    @Test
    public void anAudioMessagePlaysAndPauses() throws Exception {
        MainActivity main = startKim();
        // A generated WAV file is read from disk and sent as an audio message.
        File wav = new File(VideoPlayerTest.wav(RuntimeEnvironment.getApplication(), "voice.wav", 5000).getPath());
        server.sendMessage(leo.getId(), kim.getId(), "audios", Files.readAllBytes(wav.toPath()));
        showInbox(main);
        // The inbox row counts the unread message and shows a caption for audio in place of a
        // message text.
        assertTrue(Screens.texts(main).containsAll(Arrays.asList("Leo (1 new)", "Sent you an audio message")));
        InboxConversationActivity chat = openFirst(main);

        Button audio = row(chat, 0).findViewById(R.id.btnAudio);
        assertEquals("Play", audio.getText().toString());
        // The states that the player hands to the screen, in order: a label shows only the last one of an idle.
        ExoAudioPlayer player = ReflectionHelpers.getField(chat, "audioPlayer");
        List<Integer> states = new ArrayList<>();
        player.addListener(new AudioPlayer.Listener() {
            @Override public void onMessageChanged(AudioMessageModel oldMessage, AudioMessageModel newMessage) {}
            @Override public void onStateChanged(PlayerStateModel state) { states.add(state.getState()); }
            @Override public void onCompleted(AudioMessageModel message) {}
            @Override public void onError(String message) {}
        });
        audio.performClick();
        // One click reports the same state twice before the clock moves.
        assertEquals(Arrays.asList(3, 3), states);
        // Paused while it loads, before the clock moves the player on, it stays paused as the clock moves on; resumed, it plays.
        // A later pause could find the clip played out: under Robolectric a started clip ends within a few milliseconds.
        row(chat, 0).findViewById(R.id.btnAudio).performClick();
        // Steps the clock a millisecond at a time so the pause lands before the clip plays out,
        // and waits until state 2 appears in the reports.
        await(1, () -> states.contains(2));
        // A further second on the clock shows the pause holds: the label still offers Resume.
        idle(1000);
        assertEquals("Resume", label(chat));
        row(chat, 0).findViewById(R.id.btnAudio).performClick();
        // The label follows the player's next report, which here may come only once the clip has played out.
        assertEquals(1, player.getPlaybackState());
    }

    @Test
    public void aReportedConversationIsRemoved() throws Exception {
        MainActivity main = startKim();
        server.sendMessage(leo.getId(), kim.getId(), "photos", new byte[0]);
        InboxConversationActivity chat = openFirst(main);
        // Reporting starts from the conversation's menu; idle(0) runs what is due without moving
        // the clock.
        shadowOf(chat).clickMenuItem(R.id.action_report);
        idle(0);
        // Each option is picked from whichever dialog is newest, so the second choice comes from
        // the dialog the first one opened.
        for (String option : new String[]{"harassment", "threats"}) {
            Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option).performClick();
            idle(0);
        }
        // The server keeps the reason and sub-reason of the first report; the chat then closes and
        // the app's inbox holds no conversations.
        assertEquals("harassment/threats", server.reports.get(0).get("reason").getAsString() + "/" + server.reports.get(0).get("sub_reason").getAsString());
        assertTrue(chat.isFinishing());
        assertTrue(TwineApplication.getInstance().getInboxService().getConversations().isEmpty());
    }

    @Test
    public void aMessagePushStartedColdThroughTheLauncherOpensItsConversation() throws Exception {
        signInKim();
        server.sendMessage(leo.getId(), kim.getId(), "photos", new byte[0]);
        // The conversation id is read from Leo's side; both sides share the server's id, which the
        // assertion below relies on.
        int conversation = leosInbox(new MessagingClient(RuntimeEnvironment.getApplication())).getConversations().get(0).getId();
        // The push's conversation id arrives as a string extra on the launcher intent, while the
        // started conversation screen carries it as an int.
        MainActivity main = startKim(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("conversation_id", String.valueOf(conversation)));
        idle(1200);
        assertEquals(conversation, startedChat(main).getIntExtra("conversation_id", 0));
        // Opened once: neither the realtime link's reconnect nor a later look opens it again.
        EventBus.getDefault().post(new PusherConnectionEvent(ConnectionState.CONNECTED));
        idle(1200);
        assertNull(startedChat(main));
        // A second push tapped while home runs is the one the next connection opens.
        int other = conversation + 1;
        // onNewIntent is called by reflection, as for a push tapped while the home activity is
        // already running.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("conversation_id", String.valueOf(other))));
        EventBus.getDefault().post(new PusherConnectionEvent(ConnectionState.CONNECTED));
        idle(0);
        assertEquals(other, startedChat(main).getIntExtra("conversation_id", 0));
    }
}
