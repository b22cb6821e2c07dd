/*
 * Robolectric tests of VideoPlayer, which wraps ExoPlayer and reports to IPlayer callbacks. Each
 * test plays a WAV file written by wav, or a missing file, and records what the callback receives
 * as strings in events. The await helper moves the main looper and the paused clock on while
 * ExoPlayer's own thread works. Both wav and await are public and static for use outside this
 * class.
 */
package com.mingle.twine.models.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One player per test, shared by the callback and state helpers.
     */
    private final VideoPlayer player = new VideoPlayer(context);
    /**
     * Records callbacks in arrival order: state names, "changed " plus the old URI, "selected", or
     * the error message.
     */
    private final List<String> events = new ArrayList<>();
    private final IPlayer.PlayerCallback callback = new IPlayer.SimplePlayerCallback() {
        @Override public void onPlaybackState(PlaybackState state) { events.add(state.getState().name()); }
        @Override public void onUriChanged(Uri oldUri, Uri uri) { events.add("changed " + oldUri); }
        @Override public void onUriSelected(Uri finalUri) { events.add("selected"); }
        @Override public void onError(String message) { events.add(message); }
    };

    /** Writes a silent 8 kHz mono 16-bit WAV file of the given length. */
    public static Uri wav(Context context, String name, int millis) throws Exception {
        // 8000 samples per second of 2 bytes each is 16 bytes per millisecond, so 5000 ms gives
        // 80,000 data bytes and an 80,044-byte file.
        int bytes = 16 * millis;
        // Little-endian order is what the WAV format needs, and the buffer starts as zeros, so the
        // samples after the 44-byte header are silence.
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8, followed by a 16-byte fmt chunk: format 1
        // (PCM), 1 channel, 8000 Hz, 16,000 bytes per second, 2-byte frames, 16 bits, and then the
        // data size.
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(bytes);
        // Written to the cache directory, so a repeated name overwrites the earlier file.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return Uri.fromFile(file);
    }

    /**
     * ExoPlayer works on its own thread against the paused clock; the main looper (and the clock,
     * by stepMillis) is moved on until done. Under Robolectric a clip plays out within a few
     * steps of 10 ms once ready, so a playing state is awaited in steps of 1 ms.
     */
    public static void await(long stepMillis, BooleanSupplier done) throws InterruptedException {
        // Gives up after 2000 steps, which is 2 seconds of clock at 1 ms steps or 20 seconds at 10
        // ms steps.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            // The real one-millisecond sleep gives ExoPlayer's thread time to post its work, which
            // the paused looper alone cannot provide.
            Thread.sleep(1);
        }
        // On a timeout the final check fails the test, rather than the loop ending silently.
        assertTrue(done.getAsBoolean());
    }

    private PlayerState state() {
        return player.getPlaybackState().getState();
    }

    @Test
    public void playPauseAndDestroyReportTheirStates() throws Exception {
        Uri uri = wav(context, "long.wav", 5000);
        // Adding the same callback twice still yields a single copy of each event, which the event
        // count below depends on.
        player.addCallback(callback);
        player.addCallback(callback);
        assertEquals(PlayerState.STATE_NONE, state());

        player.play(uri);
        // play reports buffering and the new URI before returning; playing only follows after the
        // looper moves on.
        assertEquals(PlayerState.STATE_BUFFERING, state());
        assertEquals(uri, player.getCurrentUri());
        await(1, () -> state() == PlayerState.STATE_PLAYING);
        assertTrue(player.isPlaying());
        // The URI change is reported first, with null as the old URI because nothing was playing.
        assertEquals(List.of("changed null", "STATE_BUFFERING", "STATE_PLAYING"), events);

        // Pause and destroy update the state right away, yet neither adds an event, even after
        // queued looper work runs.
        player.pause();
        assertEquals(PlayerState.STATE_PAUSED, state());
        player.destroy();
        assertEquals(PlayerState.STATE_STOPPED, state());
        ShadowLooper.idleMainLooper();
        assertEquals(3, events.size());
    }

    @Test
    public void endOfMediaReleasesThePlayerAndSelectsTheUriAgain() throws Exception {
        player.addCallback(callback);
        // A 100 ms clip ends within a few 10 ms steps, so the wait is for the final selected
        // event.
        player.play(wav(context, "short.wav", 100));
        await(10, () -> events.contains("selected"));
        assertEquals(PlayerState.STATE_STOPPED, state());
        // When the media ends the player stops and the last event is the URI being selected again.
        assertEquals("selected", events.get(events.size() - 1));
    }

    @Test
    public void missingFileReportsASourceError() throws Exception {
        player.addCallback(callback);
        // The file is never written, so ExoPlayer fails to open the source.
        player.play(Uri.fromFile(new File(context.getCacheDir(), "missing.mp4")));
        // Errors arrive as messages that start with "ExoPlayer error ".
        await(10, () -> events.stream().anyMatch(e -> e.startsWith("ExoPlayer error ")));
        // After a source error the player is left paused, not stopped.
        assertEquals(PlayerState.STATE_PAUSED, state());
    }
}
