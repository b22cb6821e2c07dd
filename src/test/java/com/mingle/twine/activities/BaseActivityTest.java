/*
 * Drives the home screen through events posted on the default EventBus and through direct calls.
 * It then checks the screens started, the dialogs, the fragments, the session user and the inbox
 * that result. Each test starts from startHome. Three of them read started screens back through
 * next, and most call idle(0) between a post or call and the check that depends on it.
 */
package com.mingle.twine.activities;

import android.app.Dialog;
import android.content.Intent;


import app.helpers.ArrayUtils;
import com.google.gson.Gson;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.feedusers.MyFansActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageCreatedEvent;
import com.mingle.twine.activities.onboarding.BannedActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.BannedEvent;
import com.mingle.twine.models.eventbus.NewFanNotificationEvent;
import com.mingle.twine.models.eventbus.NewMatchedNotificationEvent;
import com.mingle.twine.models.eventbus.ReceivedHiEvent;
import com.mingle.twine.models.eventbus.ReceivedRewindEvent;
import com.mingle.twine.models.Notification;
import app.storage.DataAccess;
import app.user.ApiClient;
import com.mingle.twine.models.eventbus.VerificationPhotoEvent;
import com.mingle.twine.models.response.VerificationResult;
import actions.BaseClickAction;
import dialogs.NoNetworkDialogFragment;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.ArrayList;
import java.util.List;
import launcher.HomeTestBase;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services every screen offers, seen from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest extends HomeTestBase {
    /**
     * Returns the class name of the next started intent that names a component, dropping intents
     * with none on the way; null once no intent is left.
     */
    private static String next(BaseActivity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) intent = shadowOf(screen).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void pushedNewsShowsBannersThatOpenTheirScreens() throws Exception {
        MainActivity main = startHome("Kim");
        User me = SessionManager.getInstance().getCurrentUser();
        // Each piece of news raises a banner with its message; tapping that banner starts the
        // screen asserted just after.
        EventBus.getDefault().post(new NewFanNotificationEvent("Leo is your new fan", 0));
        tapBanner(main, "Leo is your new fan");
        assertEquals(MyFansActivity.class.getName(), next(main));
        EventBus.getDefault().post(new ReceivedHiEvent(1, "Anna says hi", null, null, 0));
        idle(0);
        tapBanner(main, "Anna says hi");
        assertEquals(FeedProfileActivity.class.getName(), next(main));
        // Only the existence of a started screen is checked for the match banner, so any explicit
        // start passes.
        EventBus.getDefault().post(new NewMatchedNotificationEvent(1, me.getId(), 5001, me.getInboxUserId(), null, "You matched with Anna", 0));
        idle(0);
        tapBanner(main, "You matched with Anna");
        assertNotNull(next(main));
        // The result is parsed from JSON with status approved; its banner is tapped, but no
        // started screen is checked.
        VerificationResult approved = new Gson().fromJson("{\"status\":\"approved\"}", VerificationResult.class);
        EventBus.getDefault().post(new VerificationPhotoEvent(approved, "Your photo is verified"));
        idle(0);
        tapBanner(main, "Your photo is verified");
        // The banner is found by the message text, and the sender's inbox_user_id is the id of the
        // one user listed.
        main.showInboxNotification(new Gson().fromJson("{\"id\":7,\"users\":[{\"id\":9001,\"name\":\"Leo\"}],"
                + "\"messages\":[{\"sender\":{\"user_id\":2,\"inbox_user_id\":9001},\"text\":\"Hello Kim\"}]}", InboxConversation.class));
        idle(0);
        tapBanner(main, "Hello Kim");
        assertEquals(InboxConversationActivity.class.getName(), next(main));
    }

    @Test
    public void progressNoNetworkGatedActionsAndTheBan() throws Exception {
        MainActivity main = startHome("Kim");
        main.showProgressDialog(false);
        // The progress dialog is taken as the latest dialog right after it is shown, so hiding is
        // checked on that same object.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        main.hideProgressDialog();
        assertTrue(!progress.isShowing());

        // Losing the connection adds NoNetworkDialogFragment under its class name; regaining it
        // removes the fragment again.
        main.onConnectivityChanged(false);
        idle(0);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(NoNetworkDialogFragment.class.getName()));
        main.onConnectivityChanged(true);
        idle(0);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(NoNetworkDialogFragment.class.getName()));

        // With ads enabled on the session user, the action given to runOnUiThreadAction still
        // reaches proceed.
        SessionManager.getInstance().getCurrentUser().setAdsEnabled(true);
        // A one-element array lets the anonymous class set a flag that the test reads afterwards,
        // since captured locals must be effectively final.
        boolean[] ran = {false};
        main.runOnUiThreadAction(new BaseClickAction() {
            @Override
            public void proceed() {
                ran[0] = true;
            }
        });
        idle(0);
        assertTrue(ran[0]);

        EventBus.getDefault().post(new BannedEvent());
        idle(0);
        assertEquals(BannedActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingAConversationWithAUserGoesOnToBlockThem() throws Exception {
        User leo = signUp("Leo");
        MainActivity main = startHome("Kim");
        // Leo sends Kim a message with an empty byte array, giving Kim a conversation with him.
        server.sendMessage(leo.getId(), SessionManager.getInstance().getCurrentUser().getId(), "photos", new byte[0]);
        app.util.FeedManager.getInstance().createInboxUser(0);
        idle(0);
        com.mingle.inbox.services.InboxService inbox = com.mingle.twine.TwineApplication.getInstance().getInboxService();
        // The test addresses Leo's inbox user as his user id plus 5000; the conversation must
        // exist before it is left.
        assertNotNull(inbox.getConversationByUser(5000 + leo.getId()));
        // Leaving must block Leo on the session user, leave no dialog showing and drop the
        // conversation from the inbox service.
        main.leaveConversation(leo.getId(), 5000 + leo.getId());
        idle(0);
        assertTrue(ArrayUtils.contains(SessionManager.getInstance().getCurrentUser().getBlockedUserIds(), leo.getId()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertNull(inbox.getConversationByUser(5000 + leo.getId()));
        // Left on the server: it stays out of the inbox once Leo is unblocked.
        ApiClient.getInstance().unblockUser(leo.getId()).blockingAwait();
        assertTrue(inbox.getConversations().isEmpty());
    }

    @Test
    public void aBlockByAUserWithNoBlockedListYetIsKept() throws Exception {
        User leo = signUp("Leo");
        MainActivity main = startHome("Kim");
        // With the blocked list set to null, blockUser must start a list that holds Leo rather
        // than lose the block.
        SessionManager.getInstance().getCurrentUser().setBlockedUserIds(null);
        main.blockUser(leo.getId(), 5000 + leo.getId());
        idle(0);
        assertTrue(ArrayUtils.contains(SessionManager.getInstance().getCurrentUser().getBlockedUserIds(), leo.getId()));
    }

    @Test
    public void aNewMessageOfAConversationTheInboxLacksRaisesNoError() throws Exception {
        startHome("Kim");
        List<Throwable> errors = new ArrayList<>();
        // Errors that reach RxJava's global handler are collected instead of thrown, and the
        // assertion message lists any that arrive.
        RxJavaPlugins.setErrorHandler(errors::add);
        // Conversation id 404 is not in the inbox, so the new-message handling finds nothing to
        // update.
        EventBus.getDefault().post(new InboxMessageCreatedEvent(404));
        idle(0);
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void aRewindReceivedClearsThatUsersNewsAndRefreshesTheFansCount() throws Exception {
        runJobsAtOnce();
        MainActivity main = startHome("Kim");
        User me = SessionManager.getInstance().getCurrentUser();
        User leo = signUp("Leo");
        // A like is sent for Kim's id, and Kim is then saved back to the session so the rest runs
        // as her.
        ApiClient.getInstance().like(me.getId(), null).blockingAwait();
        SessionManager.getInstance().saveUser(me);
        // The fans count starts at 0 and a like notification from Leo is stored, so the rewind's
        // effect on both can be seen.
        SessionManager.getInstance().setFansCount(0);
        Notification like = new Notification();
        like.setInfo(new Gson().fromJson("{\"type\":\"like\",\"user_id\":" + leo.getId() + "}", Notification.LikeInfo.class));
        DataAccess.saveNotificationAsync(like).blockingGet();
        EventBus.getDefault().post(new ReceivedRewindEvent(leo.getId()));
        idle(0);
        // After Leo's rewind the fans count is refreshed to 1 and the stored notification is gone.
        assertEquals(1, SessionManager.getInstance().getCurrentUser().getNewFansCount());
        assertTrue(DataAccess.getNotificationsSync().isEmpty());
    }
}
