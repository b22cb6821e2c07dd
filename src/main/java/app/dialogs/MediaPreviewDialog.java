/*
 * Full-screen preview for a single chat message: text, photo, audio or video. One of four factory
 * methods stores a MessageType and its data in the arguments. onCreateView hides every content
 * view, then calls the show method for that type, which reveals only its own views. The video path
 * builds an ExoPlayer that loops a local file, a cached finished download, or the remote URL, and
 * it polls the buffered percentage into a label until the player first becomes ready. onPause and
 * onResume pause and restart playback, onDestroyView stops the polling and releases the player,
 * and onDismiss fires a one-shot callback.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.innovate.SingaporeSocial.R;

import com.mingle.twine.views.scalableview.ScalableType;

import java.io.File;
import java.util.List;
import java.util.Locale;

import databinding.MediaPreviewBinding;

import app.util.ImageLoader;
import app.util.MediaItemBuilder;
import app.util.ViewUtils;

import html.HtmlUtils;

public class MediaPreviewDialog extends AppCompatDialogFragment implements Player.Listener, View.OnClickListener {
    /**
     * Keys into the arguments bundle. MESSAGE_TYPE holds the MessageType enum as a Serializable,
     * and the other keys hold the data for one type only.
     */
    private static final String MESSAGE_TYPE = "message_type";
    private static final String AUDIO_URI = "audio_uri";
    private static final String AUDIO_POSITION = "audio_position";
    private static final String PHOTO_URI = "photo_uri";
    private static final String TEXT_MESSAGE = "text_message";
    private static final String CONVERSATION_ID = "conversation_id";
    private static final String MESSAGE_ID = "message_id";
    private static final String VIDEO_THUMBNAIL_URI = "video_thumbnail_uri";
    private static final String VIDEO_URI = "video_uri";

    private MediaPreviewBinding binding;
    /**
     * At most one player per dialog. playMedia releases any earlier one before it builds a new
     * one.
     */
    private ExoPlayer player;
    private DismissCallback dismissCallback;
    /**
     * Both progress fields stay null until playMedia runs, so only the video path sets them.
     * hideVideoControls uses progressHandler without a null check and so depends on playMedia
     * having run.
     */
    private Runnable progressUpdater;
    private Handler progressHandler;

    /**
     * Resets the view to a blank state so each show method needs to make visible only what it
     * uses.
     */
    private void hideAllViews() {
        binding.tvMessage.setVisibility(View.GONE);
        binding.ivPhoto.setVisibility(View.GONE);
        binding.audioPlayerView.setVisibility(View.GONE);
        binding.layoutVideo.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.GONE);
        binding.tvProgress.setVisibility(View.GONE);
    }

    /**
     * Posted 500 ms after the player first reports ready while set to play. It removes the
     * thumbnail, the spinner and the percentage label, and stops the polling runnable.
     */
    private void hideVideoControls() {
        binding.ivVideoThumbnail.setVisibility(View.GONE);
        binding.tvProgress.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.GONE);
        progressHandler.removeCallbacks(progressUpdater);
    }

    private void loadPhoto(String photoUri) {
        // A null or empty URI leaves the photo view and the spinner hidden.
        if (!TextUtils.isEmpty(photoUri)) {
            binding.ivPhoto.setVisibility(View.VISIBLE);
            binding.progressBar.setVisibility(View.VISIBLE);
            ImageLoader
                    .with(this)
                    .load(photoUri)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                          Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            binding.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on to set the image or its failure
                            // placeholder. This listener only hides the spinner, on success and on
                            // failure alike.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                         Target<Drawable> target, boolean isFirstResource) {
                            binding.progressBar.setVisibility(View.GONE);
                            return false;
                        }


                    }).into(binding.ivPhoto);
        }
    }

    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Audio is played by audioPlayerView, not by this class's ExoPlayer. It gets the URI and start
     * position, and its play-button handler is triggered at once. A null or empty URI shows
     * nothing.
     */
    private void playAudio(String audioUri, int audioPosition) {
        if (!TextUtils.isEmpty(audioUri)) {
            binding.progressBar.setVisibility(View.GONE);
            binding.audioPlayerView.setVisibility(View.VISIBLE);
            binding.audioPlayerView.setMediaInfo(audioUri, audioPosition);
            binding.audioPlayerView.onPlayButtonClick();
        }
    }

    private void playMedia(String uri, boolean isUriLocal) {
        final Activity activity = getActivity();
        // If the fragment is gone or detached, no player is created and the video area keeps its
        // spinner.
        if (activity == null || !isAdded()) {
            return;
        }

        if (player != null) {
            player.release();
        }

        player = new ExoPlayer.Builder(activity)
                .setTrackSelector(new DefaultTrackSelector(activity))
                .build();

        player.addListener(this);
        player.setPlayWhenReady(true);
        // REPEAT_MODE_ONE loops the single media item until the dialog pauses or releases the
        // player.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        // With isUriLocal the string is a file path turned into a file URI. Otherwise it is parsed
        // as a URI as given.
        player.setMediaItem(MediaItemBuilder.fromUri(activity,
                isUriLocal ? Uri.fromFile(new File(uri)) : Uri.parse(uri)));
        player.prepare();
        binding.videoView.setVisibility(View.VISIBLE);
        // The video is drawn into the scalable texture view, whose scaling onVideoSizeChanged
        // sets.
        player.setVideoTextureView(binding.videoView);

        // The first progress update runs 500 ms after setup, and each run posts itself 300 ms on.
        // Updates stop only when hideVideoControls or onDestroyView removes the callback. "%d%%"
        // renders, for example, "42%".
        progressHandler = new Handler();
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    binding.tvProgress.setText(String.format(
                            Locale.US, "%d%%", player.getBufferedPercentage()));
                }
                progressHandler.postDelayed(this, 300);
            }
        };
        progressHandler.postDelayed(progressUpdater, 500);

        if (activity.getWindow() != null) {
            activity.getWindow().setFormat(PixelFormat.UNKNOWN);
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    private void showText(String text) {
        if (!TextUtils.isEmpty(text)) {
            binding.tvMessage.setVisibility(View.VISIBLE);
            // The text is trimmed before HTML parsing, so leading and trailing whitespace never
            // shows.
            binding.tvMessage.setText(HtmlUtils.fromHtml(text.trim(), false));
        }
    }

    private void showVideo(int conversationId,
                           long messageId,
                           String thumbnailUrl,
                           String videoUrl) {
        // Both the video and the thumbnail must be non-empty; otherwise only the blank state from
        // hideAllViews remains.
        if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(thumbnailUrl)) {
            binding.layoutVideo.setVisibility(View.VISIBLE);
            binding.ivVideoThumbnail.setVisibility(View.VISIBLE);
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.tvProgress.setVisibility(View.VISIBLE);

            // A thumbnail string that exists on disk is treated as a video file, and a MINI_KIND
            // frame is pulled from it. Any other string is loaded as an image through ImageLoader.
            // A null bitmap just clears the view.
            if (new File(thumbnailUrl).exists()) {
                Bitmap thumbnail = ThumbnailUtils
                        .createVideoThumbnail(thumbnailUrl, MediaStore.Video.Thumbnails.MINI_KIND);
                binding.ivVideoThumbnail.setImageBitmap(thumbnail);
            } else {
                ImageLoader.with(this).load(thumbnailUrl).into(binding.ivVideoThumbnail);
            }

            // Sources are tried in this order: an existing local file, then for http or https a
            // cached finished copy, then the remote stream. Any other missing path plays nothing.
            if (new File(videoUrl).exists()) {
                playMedia(videoUrl, true);
            } else if (videoUrl.toLowerCase().startsWith("http")) {
                // A remote video may already have been fully downloaded to the cache
                String filename = videoUrl.substring(videoUrl.lastIndexOf('/') + 1);
                // Java adds the int and long first, then appends the filename. For example,
                // conversationId 12, messageId 30 and "clip.mp4" hash "42clip.mp4", and the key
                // becomes the cache dir path plus that hash plus "_finished".
                String key = ViewUtils.getCacheDirPath(getContext())
                        + ViewUtils.hash(conversationId + messageId + filename) + "_finished";
                if (new File(key).exists()) {
                    playMedia(key, true);
                } else {
                    playMedia(videoUrl, false);
                }
            }
        }
    }

    /**
     * The factories below each store one MessageType and only the data that type needs.
     * onCreateView reads the type back to choose a show method.
     */
    public static MediaPreviewDialog newAudioInstance(String audioUri, int audioPosition) {
        final MediaPreviewDialog dialog = new MediaPreviewDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable(MediaPreviewDialog.MESSAGE_TYPE, MessageType.AUDIO);
        arguments.putString(MediaPreviewDialog.AUDIO_URI, audioUri);
        arguments.putInt(MediaPreviewDialog.AUDIO_POSITION, audioPosition);
        dialog.setArguments(arguments);
        return dialog;
    }

    public static MediaPreviewDialog newPhotoInstance(String photoUri) {
        final MediaPreviewDialog dialog = new MediaPreviewDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable(MediaPreviewDialog.MESSAGE_TYPE, MessageType.PHOTO);
        arguments.putString(MediaPreviewDialog.PHOTO_URI, photoUri);
        dialog.setArguments(arguments);
        return dialog;
    }

    public static MediaPreviewDialog newTextInstance(String text) {
        final MediaPreviewDialog dialog = new MediaPreviewDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable(MediaPreviewDialog.MESSAGE_TYPE, MessageType.TEXT);
        arguments.putString(MediaPreviewDialog.TEXT_MESSAGE, text);
        dialog.setArguments(arguments);
        return dialog;
    }

    public static MediaPreviewDialog newVideoInstance(int conversationId,
                                                      long messageId,
                                                      String videoThumbnailUri,
                                                      String videoUri) {
        final MediaPreviewDialog dialog = new MediaPreviewDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable(MediaPreviewDialog.MESSAGE_TYPE, MessageType.VIDEO);
        arguments.putInt(MediaPreviewDialog.CONVERSATION_ID, conversationId);
        arguments.putLong(MediaPreviewDialog.MESSAGE_ID, messageId);
        arguments.putString(MediaPreviewDialog.VIDEO_URI, videoUri);
        arguments.putString(MediaPreviewDialog.VIDEO_THUMBNAIL_URI, videoThumbnailUri);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a full-screen style with no title bar before any view or dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is attached to the parent only when a container is given.
        binding = MediaPreviewBinding.inflate(inflater, container, container != null);

        if (getArguments() != null) {
            // A null or unknown type leaves every content view hidden; only the close button is
            // wired.
            final MessageType messageType = (MessageType) getArguments().get(MESSAGE_TYPE);
            hideAllViews();
            if (messageType == MessageType.TEXT) {
                showText(getArguments().getString(TEXT_MESSAGE));
            } else if (messageType == MessageType.PHOTO) {
                loadPhoto(getArguments().getString(PHOTO_URI));
            } else if (messageType == MessageType.AUDIO) {
                playAudio(getArguments().getString(AUDIO_URI),
                        getArguments().getInt(AUDIO_POSITION));
            } else if (messageType == MessageType.VIDEO) {
                showVideo(getArguments().getInt(CONVERSATION_ID),
                        getArguments().getLong(MESSAGE_ID),
                        getArguments().getString(VIDEO_THUMBNAIL_URI),
                        getArguments().getString(VIDEO_URI));
            }
        }
        binding.btnClose.setOnClickListener(this);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Both fields are set only by playMedia, so they are checked first. Removing the runnable
        // before release stops it from posting again.
        if (progressHandler != null && progressUpdater != null) {
            progressHandler.removeCallbacks(progressUpdater);
        }
        releasePlayer();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback is cleared after its first call, so a repeated onDismiss does not fire it
        // twice.
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismissed();
            this.dismissCallback = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing only clears playWhenReady. The player keeps its buffer and position, and
        // onResume starts it again.
        pausePlayer();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_READY) {
            // player is non-null here because this listener is registered only on a player that
            // playMedia built. The 500 ms delay keeps the thumbnail up briefly after the first
            // ready state.
            if (getActivity() != null && isAdded() && player.getPlayWhenReady()) {
                new Handler().postDelayed(this::hideVideoControls, 500);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayer();
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // The real video size lets the view apply CENTER_CROP, which fills the view and trims the
        // overflow.
        binding.videoView.setContentWidth(videoSize.width);
        binding.videoView.setContentHeight(videoSize.height);
        binding.videoView.setScalableType(ScalableType.CENTER_CROP);
    }

    /**
     * This is a no-op when no video was played. The field keeps pointing at the released player
     * afterwards.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    /**
     * The callback is a plain field, not an argument, so it must be set on the instance that is
     * shown.
     */
    public void setOnDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * This and the other Player.Listener overrides below, apart from onClick, either call the
     * interface default or have empty bodies. Only onPlaybackStateChanged and onVideoSizeChanged
     * act on player events.
     */
    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onClick(View v) {
        // The close button dismisses, with state loss allowed so it does not throw after the host
        // has saved its state.
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onCues(List<Cue> cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
    }

    @Override
    public void onPlayerErrorChanged(@Nullable PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                                        Player.PositionInfo newPosition,
                                        int reason) {
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onTrackSelectionParametersChanged(
            TrackSelectionParameters trackSelectionParameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    /**
     * Called once from onDismiss, after the superclass has handled the dismiss.
     */
    public interface DismissCallback {
        void onDismissed();
    }

    /**
     * Decides which show method onCreateView runs; it is stored under MESSAGE_TYPE.
     */
    public enum MessageType {
        TEXT,
        PHOTO,
        AUDIO,
        VIDEO
    }
}
