/*
 * reconnect builds a Pusher client from the configured URL and registers this object for every
 * state change. It then subscribes to the session user's channel for the EVENTS names. Each
 * event's JSON is parsed in the client callback, then handle runs on the main thread, updating the
 * session user where needed and posting on the default EventBus. The pusher field is the only
 * state: disconnect clears it, and reconnect tears down the old client first.
 */
package com.mingle.twine.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageCreatedEvent;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.DiscountReward;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.DiscountRewardEvent;
import com.mingle.twine.models.eventbus.MyFansCountUpdatedEvent;
import com.mingle.twine.models.eventbus.NewMatchedNotificationEvent;
import com.mingle.twine.models.eventbus.PusherConnectionEvent;
import com.mingle.twine.models.eventbus.ReceivedRewindEvent;
import com.mingle.twine.models.eventbus.VerificationPhotoEvent;
import com.mingle.twine.models.eventbus.ViewedMeCountUpdatedEvent;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.core.AppConfig;
import app.helpers.ErrorLogger;
import app.user.ApiClient;
import session.SessionManager;

/**
 * The app's Pusher connection to the realtime server (AppConfig.realtimeUrl); each change of state is
 * posted as PusherConnectionEvent. It listens on the signed-in user's channel and hands each event of
 * the server on to the screens, on the main thread.
 */
public class RealtimeManager implements ConnectionEventListener, ChannelEventListener {
    /**
     * Only these names are bound on the channel, so handle's switch gets no other name from it.
     */
    private static final String[] EVENTS = {"new_fan", "new_match", "rewind", "profile_view", "verification_result",
            "discount_reward", "message_created", "banned"};
    /**
     * Pusher callbacks may arrive on another thread; handling is posted here so that session
     * writes and EventBus posts happen on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private Pusher pusher;

    public ConnectionState getConnectionState() {
        // With no client, either never connected or after disconnect, this reports DISCONNECTED.
        return pusher != null ? pusher.getConnection().getState() : ConnectionState.DISCONNECTED;
    }

    /** Drops the connection, if any, and connects again. */
    public void reconnect() {
        disconnect();
        // A URL with scheme wss and port 6001 turns TLS on and uses 6001 for both the plain and
        // the TLS port; any other scheme turns TLS off.
        Uri server = Uri.parse(AppConfig.realtimeUrl);
        PusherOptions options = new PusherOptions().setHost(server.getHost()).setUseTLS("wss".equals(server.getScheme()));
        // Uri.getPort returns -1 when the URL has no port, which leaves the client's default ports
        // in place.
        if (server.getPort() > 0) {
            options.setWsPort(server.getPort()).setWssPort(server.getPort());
        }
        pusher = new Pusher("twine", options);
        pusher.connect(this, ConnectionState.ALL);
        User user = SessionManager.getInstance().getCurrentUser();
        // With no session user the client connects but joins no channel, so reconnect must run
        // again after sign-in for events to arrive.
        if (user != null) {
            pusher.subscribe("user-" + user.getUserKey(), this, EVENTS);
        }
    }

    public void disconnect() {
        if (pusher != null) {
            pusher.disconnect();
            pusher = null;
        }
    }

    @Override
    public void onConnectionStateChange(ConnectionStateChange change) {
        EventBus.getDefault().post(new PusherConnectionEvent(change.getCurrentState()));
    }

    @Override
    public void onError(String message, String code, Exception e) {
    }

    @Override
    public void onSubscriptionSucceeded(String channelName) {
    }

    @Override
    public void onEvent(PusherEvent event) {
        // The data is parsed before the hop to the main thread, so malformed data throws here, in
        // the client's callback.
        JsonObject data = new Gson().fromJson(event.getData(), JsonObject.class);
        main.post(() -> handle(event.getEventName(), data));
    }

    private static void handle(String name, JsonObject data) {
        User user = SessionManager.getInstance().getCurrentUser();
        EventBus bus = EventBus.getDefault();
        // The user is read at handling time, so events still queued after sign-out are dropped.
        if (user == null) {
            return;
        }
        switch (name) {
            case "new_fan":
                // The count as the server has it now: the event may come after the app cleared it.
                ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).subscribe(updated -> {
                    SessionManager.getInstance().setFansCount(updated.getNewFansCount());
                    bus.post(new MyFansCountUpdatedEvent());
                }, ErrorLogger::log);
                break;
            case "new_match":
                // These four ids are required: a missing one makes get return null and getAsInt
                // throw. photo_url and message may be missing, and then become null.
                bus.post(new NewMatchedNotificationEvent(data.get("user_id").getAsInt(), data.get("other_user_id").getAsInt(),
                        data.get("inbox_user_id").getAsInt(), data.get("other_inbox_user_id").getAsInt(),
                        text(data, "photo_url"), text(data, "message"), 0));
                break;
            case "rewind":
                bus.post(new ReceivedRewindEvent(data.get("user_id").getAsInt()));
                break;
            case "profile_view":
                // The user is changed and saved before the post, so subscribers read the new count
                // from the session.
                user.setViewedMeCount(data.get("viewed_me_count").getAsInt());
                SessionManager.getInstance().saveUser(user);
                bus.post(new ViewedMeCountUpdatedEvent());
                break;
            case "verification_result":
                // The user as the server now has it (verified or not), then the screens are told.
                ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).subscribe(updated -> {
                    // The user is saved before the post so that the screens see the fetched
                    // verification state; a failed fetch is only logged and posts nothing.
                    SessionManager.getInstance().saveUser(updated);
                    bus.post(new VerificationPhotoEvent(updated.getVerificationResult(), text(data, "message")));
                }, ErrorLogger::log);
                break;
            case "discount_reward":
                // The payload array replaces the whole discount list; Arrays.asList has a fixed
                // size, so it is wrapped in an ArrayList that can be changed later.
                user.setDiscountRewards(new ArrayList<>(Arrays.asList(new Gson().fromJson(data.get("discount_rewards"), DiscountReward[].class))));
                SessionManager.getInstance().saveUser(user);
                bus.post(new DiscountRewardEvent());
                break;
            case "message_created":
                bus.post(new InboxMessageCreatedEvent(data.get("conversation_id").getAsInt()));
                break;
            case "banned":
                TwineApplication.getInstance().getErrorHandler().onBanned();
                break;
            default:
                break;
        }
    }

    private static String text(JsonObject data, String key) {
        // Returns null for a missing key or a JSON null: {"message": null} gives null, {"message":
        // "hi"} gives "hi".
        return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : null;
    }
}
