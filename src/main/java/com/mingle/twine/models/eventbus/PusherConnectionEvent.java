/*
 * Wraps one Pusher ConnectionState so that subscribers can react to each change of the connection.
 */
package com.mingle.twine.models.eventbus;

import com.pusher.client.connection.ConnectionState;

/** Posted when the Pusher connection changes state. */
public class PusherConnectionEvent {
    private final ConnectionState state;

    public PusherConnectionEvent(ConnectionState state) {
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }
}
