package com.mingle.twine.net;

import android.net.Uri;

import com.mingle.twine.models.eventbus.PusherConnectionEvent;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import org.greenrobot.eventbus.EventBus;

import app.core.AppConfig;

/** The app's Pusher connection to the realtime server (AppConfig.realtimeUrl); each change of state is posted as PusherConnectionEvent. */
public class RealtimeManager implements ConnectionEventListener {
    private Pusher pusher;

    public ConnectionState getConnectionState() {
        return pusher != null ? pusher.getConnection().getState() : ConnectionState.DISCONNECTED;
    }

    /** Drops the connection, if any, and connects again. */
    public void reconnect() {
        disconnect();
        Uri server = Uri.parse(AppConfig.realtimeUrl);
        PusherOptions options = new PusherOptions().setHost(server.getHost()).setUseTLS("wss".equals(server.getScheme()));
        if (server.getPort() > 0) {
            options.setWsPort(server.getPort()).setWssPort(server.getPort());
        }
        pusher = new Pusher("twine", options);
        pusher.connect(this, ConnectionState.ALL);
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
}
