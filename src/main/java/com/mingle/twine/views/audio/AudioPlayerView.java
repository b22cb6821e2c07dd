/*
 * A play/pause button that builds an ExoPlayer on its first tap, from the uri and start position
 * given to setMediaInfo, and then toggles playback on later taps. The view listens to its own
 * player to swap the button icon and to rewind at the end. It releases the player when detached.
 */
package com.mingle.twine.views.audio;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import app.util.MediaItemBuilder;

/** A play/pause button that plays one audio file or URL from a given position, on its own player. */
public class AudioPlayerView extends FrameLayout implements Player.Listener {
    private final ImageView playButton;
    private ExoPlayer player;
    private String uri;
    private int positionMs;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(v -> onPlayButtonClick());
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Read only when the player is built, so values set after the first tap take effect only after
     * detaching has released the player.
     */
    public void setMediaInfo(String uri, int positionMs) {
        this.uri = uri;
        this.positionMs = positionMs;
    }

    /** Starts the audio on the first tap, then pauses and resumes it. */
    public void onPlayButtonClick() {
        if (player == null) {
            player = new ExoPlayer.Builder(getContext()).build();
            player.addListener(this);
            player.setMediaItem(MediaItemBuilder.fromUri(getContext(), Uri.parse(uri)), positionMs);
            player.prepare();
        }
        // Flipping playWhenReady both starts and pauses playback. The icon then follows through
        // onPlayWhenReadyChanged rather than being set here.
        player.setPlayWhenReady(!player.getPlayWhenReady());
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        playButton.setImageResource(playWhenReady ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_ENDED) {
            player.setPlayWhenReady(false);
            // Seeks to 0, not to positionMs, so a tap after the end replays the whole file.
            player.seekTo(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
