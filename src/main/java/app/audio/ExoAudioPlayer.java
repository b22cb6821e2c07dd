/*
 * Plays one audio chat message at a time through an ExoPlayer, and manages Android audio focus, a
 * headphone-unplug receiver and a wifi lock around that playback. play() requests focus, registers
 * the receiver, builds or reuses the player and prepares a progressive source from a local file or
 * URL; updateVolume() then turns the focus state into a pause, a ducked volume or full volume.
 * PlayerListener reacts to player states: while playing, a single background thread ticks every
 * 250 ms and posts to the Handler's thread, where updatePosition() reports progress. At the end of
 * a message the player is reset and completion is reported. reset() keeps the executor, while
 * release() also shuts it down and drops all listeners.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.AudioMessageModel;
import com.mingle.twine.models.PlayerStateModel;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.util.Util;

/**
 * Listeners added through addListener receive message switches, state snapshots, completion and
 * error text, each on the thread that triggers the event.
 */
public class ExoAudioPlayer implements AudioPlayer {

    // Audio focus states
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;

    // Playback states reported to listeners
    private static final int PLAYBACK_STOPPED = 0;
    /**
     * getPlaybackState also returns -1, outside these four, when no player exists and none was
     * released, or for an unrecognised player state.
     */
    private static final int PLAYBACK_PLAYING = 1;
    private static final int PLAYBACK_PAUSED = 2;
    private static final int PLAYBACK_LOADING = 3;

    /**
     * Held as one Runnable instance so release() can remove its pending posts from the handler by
     * identity.
     */
    private final Runnable positionUpdater;
    private final Context context;
    private final List<Listener> listeners;
    private final WifiManager.WifiLock wifiLock;
    private final PlayerListener playerListener;
    private final AudioManager audioManager;
    private final ScheduledExecutorService executor;
    /**
     * A Handler built with no Looper argument binds to the constructing thread's looper, so
     * position updates run on that thread.
     */
    private final Handler handler;
    private final IntentFilter noisyFilter;
    private final BroadcastReceiver noisyReceiver;
    final private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Starts with no focus, so updateVolume before any successful request pauses.
     */
    int audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
    private boolean receiverRegistered;
    private ExoPlayer player;
    AudioMessageModel audioData;
    private ScheduledFuture<?> positionTask;
    /**
     * When true, the next updateVolume with focus starts playback and clears the flag; set by
     * play() and by a transient focus loss while playing.
     */
    boolean resumeOnFocus;
    /**
     * Lets getPlaybackState tell "stopped after release" from "never created".
     */
    private boolean released;

    public ExoAudioPlayer(final Context context) {
        this.listeners = new ArrayList<>(0);
        this.playerListener = new PlayerListener();
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.handler = new Handler();
        this.positionUpdater = this::updatePosition;
        this.noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        this.noisyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) { // Pausing because headphones were disconnected
                    Logger.log("Headphones disconnected.");
                    pause();
                }
            }
        };
        // Maps system focus changes onto the three local focus states and then applies them
        // through updateVolume.
        this.focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        audioFocusState = AUDIO_FOCUSED;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                        // Remembers whether playback was wanted, so a later AUDIOFOCUS_GAIN
                        // resumes it; a permanent loss does not set this.
                        resumeOnFocus = (player != null && player.getPlayWhenReady());
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        audioFocusState = AUDIO_NO_FOCUS_CAN_DUCK;
                        break;
                }

                // Update the player state based on the change
                if (player != null) {
                    updateVolume();
                }
            }
        };
        // Only the application context is stored, so receiver registration and player building use
        // it rather than the passed context.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wm = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        // Acquired in play() when a source is prepared, and released by every releasePlayer call.
        this.wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "academy_audio_lock");
    }

    private void giveUpAudioFocus() {
        Logger.log("giveUpAudioFocus");
        // Abandon audio focus
        int result = audioManager.abandonAudioFocus(focusListener);
        // Any other result leaves the focus state as it was.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    /**
     * Notifies all registered {@link Listener Listeners} of a change in the message.
     *
     * @param oldMessage The old message.
     * @param newMessage The new message.
     */
    private void notifyMessageChanged(AudioMessageModel oldMessage, AudioMessageModel newMessage) {
        for (Listener listener : listeners) {
            listener.onMessageChanged(oldMessage, newMessage);
        }
    }

    /**
     * The flag makes register and unregister idempotent; Android throws when unregistering a
     * receiver that is not registered.
     */
    private void registerNoisyReceiver() {
        if (!receiverRegistered) {
            context.registerReceiver(noisyReceiver, noisyFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Releases the wifi lock and, if {@code cleanup} is set, the underlying {@link ExoPlayer}.
     */
    private void releasePlayer(boolean cleanup) {
        // With false only the wifi lock is dropped (pause, or before a new source); with true the
        // player is also released and nulled, and the resume request is cleared.
        if (cleanup) {
            if (player != null) {
                player.release();
                player.removeListener(playerListener);
                player = null;
                released = true;
                resumeOnFocus = false;
            }
        }
        // Releasing a reference-counted wifi lock that is not held throws, so this checks first.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void requestAudioFocus() {
        // Request audio focus for playback
        Logger.log("tryToGetAudioFocus");
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Any result other than granted counts as no focus, so the following updateVolume pauses.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.audioFocusState = AUDIO_FOCUSED;
        } else {
            this.audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    private void unregisterNoisyReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(noisyReceiver);
            receiverRegistered = false;
        }
    }

    private void updatePosition() {
        // A post queued just before release() still runs, so this check makes it a no-op.
        if (executor.isShutdown()) return;
        if (player != null) {
            long currentPosition = player.getCurrentPosition();
            final int state = getPlaybackState();
            if (state == PLAYBACK_PLAYING) {
                // Progress is a fraction, e.g. 15,000 ms played of 60,000 ms gives 0.25; only the
                // playing state is reported here, other states come from PlayerListener.
                float progress = (float) currentPosition / player.getDuration();
                audioData.setProgress(progress);
                notifyStateChanged(new PlayerStateModel(PLAYBACK_PLAYING, audioData));
            }
        }
    }

    @Override
    public void play(AudioMessageModel audioData) {
        // A null message is ignored before focus or the receiver are touched.
        if (audioData == null) {
            return;
        }

        // Set before updateVolume so that, with focus granted, playback starts.
        resumeOnFocus = true;
        requestAudioFocus();
        registerNoisyReceiver();
        // The same id with a live player only reapplies volume, resuming from the kept position; a
        // different id, the first message or a released player rebuilds the source.
        final boolean playSource = (this.audioData == null || audioData.getId() != this.audioData.getId());
        if (playSource || player == null) {
            // The state is stamped from the current player before switching, and listeners get the
            // old message (null the first time) with the new one.
            audioData.setState(getPlaybackState());
            notifyMessageChanged(this.audioData, audioData);
            this.audioData = audioData;
            // Drops the wifi lock before it is acquired again below; an existing player is kept
            // and its media source replaced.
            releasePlayer(false);
            if (player == null) {
                player = new ExoPlayer.Builder(context)
                        .setRenderersFactory(new DefaultRenderersFactory(context))
                        .setTrackSelector(new DefaultTrackSelector(context))
                        .setLoadControl(new DefaultLoadControl())
                        .build();
                player.addListener(playerListener);
            }
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .setUsage(C.USAGE_MEDIA)
                    .build();
            // false stops the player from handling focus itself; focus is handled here through
            // requestAudioFocus and focusListener.
            player.setAudioAttributes(audioAttributes, false);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.tw_app_name)), null);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // A local file takes precedence over the URL.
            Uri uri = audioData.getFile() != null ? Uri.fromFile(audioData.getFile()) : Uri.parse(audioData.getUrl());
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                    .createMediaSource(MediaItem.fromUri(uri));
            player.setMediaSource(mediaSource);
            // prepare() only loads; playback starts when updateVolume sets playWhenReady through
            // resumeOnFocus.
            player.prepare();
            wifiLock.acquire();
        }
        updateVolume();
    }

    /**
     * Adds a listener to receive playback events.
     *
     * @param listener The listener to add.
     */
    @Override
    public void addListener(Listener listener) {
        // Duplicates, by equals, are ignored.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /**
     * Requires a non-null player whenever focus is held, since the volume is set on it directly.
     */
    void updateVolume() {
        if (this.audioFocusState == AUDIO_NO_FOCUS_NO_DUCK) {
            pause();
        } else {
            // Registers again because pause() unregisters the receiver.
            registerNoisyReceiver();
            if (this.audioFocusState == AUDIO_NO_FOCUS_CAN_DUCK) {
                player.setVolume(0.2f); // we can be in this state to "duck", but we are still playing.
            } else {
                player.setVolume(1.0f); // we have full focus
            }

            if (resumeOnFocus) {
                player.setPlayWhenReady(true);
                resumeOnFocus = false;
            }
        }
    }

    public int getPlaybackState() {
        if (player == null) {
            return released ? PLAYBACK_STOPPED : -1;
        }
        switch (player.getPlaybackState()) {
            case Player.STATE_READY:
                // READY reports playing only when playWhenReady is set; IDLE and ENDED both report
                // paused.
                return player.getPlayWhenReady() ? PLAYBACK_PLAYING : PLAYBACK_PAUSED;
            case Player.STATE_BUFFERING:
                return PLAYBACK_LOADING;
            case Player.STATE_IDLE:
            case Player.STATE_ENDED:
                return PLAYBACK_PAUSED;
            default:
                return -1;
        }
    }

    /**
     * Notifies all registered {@link Listener Listeners} of an audio file play completion.
     *
     * @param message The {@link AudioMessageModel audio chat message} that finished playback.
     */
    void notifyCompleted(AudioMessageModel message) {
        for (Listener listener : listeners) {
            listener.onCompleted(message);
        }
    }

    void notifyError(String message) {
        for (Listener listener : listeners) {
            listener.onError(message);
        }
    }

    /**
     * Notifies all registered {@link Listener Listeners} of a state change in the chat audio
     * player.
     *
     * @param stateChanged The state change.
     */
    void notifyStateChanged(PlayerStateModel stateChanged) {
        for (Listener listener : listeners) {
            listener.onStateChanged(stateChanged);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            // The player and its position are kept, so a later play() with the same id resumes.
            player.setPlayWhenReady(false);
        }
        // Only the wifi lock goes; audio focus stays held.
        releasePlayer(false);
        unregisterNoisyReceiver();
    }

    void startPositionUpdates() {
        // Cancelling first keeps repeated READY callbacks from stacking timers; the first tick
        // comes after 100 ms, then every 250 ms.
        cancelPositionUpdates();
        if (!executor.isShutdown()) {
            positionTask = executor.scheduleAtFixedRate(this::postPositionUpdate, 100, 250, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The executor and listeners survive, so the next play() builds a fresh player and position
     * updates still work.
     */
    public void reset() {
        cancelPositionUpdates();
        giveUpAudioFocus();
        unregisterNoisyReceiver();
        releasePlayer(true);
    }

    @Override
    public void release() {
        // Listeners are cleared first so teardown notifies no one; shutdown stops new ticks and
        // removeCallbacks drops a queued post.
        clearListeners();
        executor.shutdown();
        handler.removeCallbacks(positionUpdater);
        giveUpAudioFocus();
        unregisterNoisyReceiver();
        releasePlayer(true);
    }

    void cancelPositionUpdates() {
        if (positionTask != null) {
            // false lets a running tick finish; a tick only posts to the handler.
            positionTask.cancel(false);
        }
    }

    private void postPositionUpdate() {
        // Moves each tick from the executor thread to the handler's thread, where the player is
        // read.
        handler.post(positionUpdater);
    }

    public void clearListeners() {
        listeners.clear();
    }


    /**
     * Listener of changes in the state of the underlying player.
     */
    final class PlayerListener implements Player.Listener {

        @Override
        public void onPlayerError(PlaybackException error) {
            String msg;
            if (error instanceof ExoPlaybackException) {
                ExoPlaybackException exoError = (ExoPlaybackException) error;
                // Each getter matches its type, so the cause's message is read from the matching
                // exception; other types fall back to the whole error text.
                switch (exoError.type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        msg = exoError.getSourceException().getMessage();
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        msg = exoError.getRendererException().getMessage();
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        msg = exoError.getUnexpectedException().getMessage();
                        break;
                    default:
                        msg = "Unknown: " + error;
                }
            } else {
                msg = "Unknown: " + error;
            }
            notifyError("ExoPlayer error " + msg);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_READY:
                case Player.STATE_BUFFERING:
                case Player.STATE_IDLE:
                    // The local mapping decides: playing starts the timer, any other state stops
                    // it and reports one snapshot.
                    int state = getPlaybackState();
                    if (state == PLAYBACK_PLAYING) {
                        startPositionUpdates();
                    } else {
                        cancelPositionUpdates();
                        notifyStateChanged(new PlayerStateModel(state, audioData));
                    }
                    break;
                case Player.STATE_ENDED:
                    // The player is released before listeners hear of completion, so
                    // getPlaybackState then reports stopped; audioData is kept and passed on.
                    reset();
                    notifyCompleted(audioData);
                    break;
            }
        }
    }

}
