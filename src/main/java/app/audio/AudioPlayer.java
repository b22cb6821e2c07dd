/*
 * Contract for a player of chat audio messages. Callers play, pause or release it, and registered
 * listeners hear of message switches, state changes, completions and errors.
 */
package app.audio;

import com.mingle.twine.models.AudioMessageModel;
import com.mingle.twine.models.PlayerStateModel;

/** Plays the audio of chat messages, one at a time. */
public interface AudioPlayer {
    void play(AudioMessageModel audioData);

    void addListener(Listener listener);

    void pause();

    void release();

    interface Listener {
        void onMessageChanged(AudioMessageModel oldMessage, AudioMessageModel newMessage);

        void onStateChanged(PlayerStateModel state);

        void onCompleted(AudioMessageModel message);

        void onError(String message);
    }
}
