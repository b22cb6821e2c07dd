package com.mingle.twine.models;

/** A playback state of the audio player, with the message it concerns. */
public class PlayerStateModel {
    private final int state;
    private final AudioMessageModel message;

    public PlayerStateModel(int state, AudioMessageModel message) {
        this.state = state;
        this.message = message;
    }

    public int getState() {
        return state;
    }

    public AudioMessageModel getMessage() {
        return message;
    }
}
