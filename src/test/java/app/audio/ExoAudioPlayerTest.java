/*
 * Tests the audio player against generated WAV clips under Robolectric, observing it through a
 * single listener that every test shares. The instance initializer registers that listener. It
 * appends old and new messages, completion markers and error texts to events, and each reported
 * state number to states, so tests can assert on the order of callbacks. The tests cover playback
 * with progress, pausing on the audio-becoming-noisy broadcast, completion of a short clip, and
 * release. Release must stop callbacks, unregister the broadcast receiver and give up audio focus.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import com.mingle.twine.models.AudioMessageModel;
import com.mingle.twine.models.PlayerStateModel;
import com.mingle.twine.models.camera.VideoPlayerTest;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExoAudioPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ExoAudioPlayer player = new ExoAudioPlayer(context);
    /**
     * Holds, in order, the old and new message of each change, then "completed" or an error text,
     * so the first play adds null followed by the new message.
     */
    private final List<Object> events = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();

    {
        player.addListener(new AudioPlayer.Listener() {
            @Override public void onMessageChanged(AudioMessageModel oldMessage, AudioMessageModel newMessage) {
                events.add(oldMessage);
                events.add(newMessage);
            }
            @Override public void onStateChanged(PlayerStateModel state) { states.add(state.getState()); }
            @Override public void onCompleted(AudioMessageModel message) { events.add("completed"); }
            @Override public void onError(String message) { events.add(message); }
        });
    }

    /**
     * Builds a message whose file is a WAV of the given length in milliseconds, written under the
     * name id + ".wav" so that each clip has its own file.
     */
    private AudioMessageModel message(int id, int millis) throws Exception {
        File file = new File(VideoPlayerTest.wav(context, id + ".wav", millis).getPath());
        return new AudioMessageModel(id, null, file);
    }

    @Test
    public void playReportsProgressAndPauseStops() throws Exception {
        AudioMessageModel message = message(1, 5000);
        player.play(message);
        assertEquals(Arrays.asList(null, message), events);
        assertEquals(-1, message.getState());
        VideoPlayerTest.await(1, () -> player.getPlaybackState() == 1);
        // The clock stands still now, so the clip can't end while the real-time ticker reports.
        VideoPlayerTest.await(0, () -> states.contains(1));
        // The first three reported states must be 3, 3 and then 1, as this player numbers them.
        assertEquals(Arrays.asList(3, 3, 1), states.subList(0, 3));
        assertTrue(message.getProgress() >= 0 && message.getProgress() <= 1);

        // The broadcast is sent through the context, so it reaches only a receiver the player
        // registered while playing; idling the main looper delivers it before the state is read.
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();
        assertEquals(2, player.getPlaybackState());
        assertEquals(2, (int) states.get(states.size() - 1));
    }

    @Test
    public void finishedMessageIsCompletedAndReleaseDropsListeners() throws Exception {
        AudioMessageModel message = message(2, 100);
        player.play(message);
        // A 100 ms clip ends quickly, so waiting for the completion marker shows that the player
        // reaches the end on its own.
        VideoPlayerTest.await(10, () -> events.contains("completed"));
        assertEquals(0, player.getPlaybackState());

        player.play(message(3, 5000));
        // Counts every callback so far; after release no listener may add anything, even though a
        // 5 second clip was just started.
        int seen = events.size() + states.size();
        player.release();
        ShadowLooper.idleMainLooper();
        assertEquals(0, player.getPlaybackState());
        assertEquals(seen, events.size() + states.size());
    }

    @Test
    public void releaseWhilePlayingGivesUpFocusAndTheHeadphoneReceiver() throws Exception {
        player.play(message(4, 5000));
        player.release();
        // Both checks run right after release with no idling, so the receiver removal and the
        // focus abandonment must happen within release itself.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)).isEmpty());
        assertNotNull(shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }
}
