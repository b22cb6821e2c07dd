/*
 * Shows one photo or one video full screen, chosen from the "reviewer_type" intent extra. A photo
 * is fetched with Glide through a progress target that mirrors download progress into a bar and
 * text. After the first layout, it is scaled and shifted to cover the thumbnail rectangle passed
 * in the extras, then animated out to full size; dragging it away closes the screen and a long
 * press offers to save it. A video plays on a looping ExoPlayer while a repeating Runnable shows
 * the buffered percentage until the player is ready and playing; the controls are then hidden and
 * taps toggle play and pause. The activity is its own Player.Listener, and most callbacks only
 * forward to the interface defaults.
 */
package com.mingle.twine.activities.mymedia;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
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
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.views.customviews.photoview.DragPhotoView;
import com.mingle.twine.views.scalableview.ScalableType;

import java.util.List;
import java.util.Locale;

import databinding.MediaViewerBinding;

import dialogs.SaveImageDialog;

import helpers.BitmapHelper;

import progress.ProgressTarget;

import app.util.DialogUtils;
import app.util.ImageLoader;
import app.util.MediaItemBuilder;

/**
 * Review a picture or video in full screen
 */
public class MediaViewerActivity extends BaseActivity implements View.OnClickListener, Player.Listener {

    /**
     * Stays true when "reviewer_type" is absent; when present, only the exact value "type_photo"
     * keeps photo mode.
     */
    private boolean isPhoto = true;
    private MediaViewerBinding binding;
    /**
     * Thumbnail rectangle and its centre in screen pixels, read from the intent on the first
     * layout pass.
     */
    private int originalLeft;
    private int originalTop;
    private int originalWidth;
    private int originalHeight;
    private int originalCenterX;
    private int originalCenterY;
    /**
     * Exists only in video mode; replaced on each setupVideoPlayer call and released in onDestroy.
     */
    private ExoPlayer player;
    /**
     * Remains "" when the intent carries no extras.
     */
    private String videoUri = "";
    /**
     * Handler and Runnable that poll buffering progress; both are replaced on every video setup.
     */
    private Handler handler;
    private Runnable progressRunnable;

    /**
     * Start transform computed on first layout: the shift and scale that make the full-size view
     * cover the thumbnail, used as the animation's starting values.
     */
    private float startTranslationY;
    private float startTranslationX;
    private float startScaleY;
    private float startScaleX;
    private float viewWidth;
    private float viewHeight;

    /**
     * Wraps a Glide target so load and download events update the shared progress bar and
     * percentage text as well as showing the bitmap.
     */
    private static class DownloadProgressTarget<Z> extends ProgressTarget<String, Z> {

        private final ProgressBar progressBar;
        private final TextView textView;
        private final Context context;

        public DownloadProgressTarget(Context context, Target<Z> targetView, ProgressBar progressBar,
                                      TextView progressPercentTextView) {
            super(targetView);
            this.progressBar = progressBar;
            this.textView = progressPercentTextView;
            this.context = context;
        }

        @Override
        public float getProgressGranularity() {
            return 0.1f;
        }

        @Override
        protected void onLoadStarted() {
            // Indeterminate until the first byte count arrives in onDownloadProgress.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);

            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format(Locale.US,
                    context.getString(com.innovate.SingaporeSocial.R.string.tw_media_download_downloading),
                    0f));
        }

        @Override
        protected void onLoadFinished() {
            // INVISIBLE keeps both views' space in the layout.
            progressBar.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDownloadCompleted() {
            // After the bytes arrive the bar turns indeterminate again and the text reads 100
            // until onLoadFinished hides both.
            progressBar.setIndeterminate(true);
            textView.setText(String.format(Locale.US,
                    context.getString(com.innovate.SingaporeSocial.R.string.tw_media_download_downloading),
                    100f));
        }

        @Override
        protected void onDownloadProgress(long bytesRead, long totalBytes) {
            progressBar.setIndeterminate(false);
            // Multiplying before dividing keeps long arithmetic from truncating to 0: 250 of 1000
            // bytes gives 100*250/1000 = 25 for the bar, and the text receives 25.0.
            progressBar.setProgress((int) (100 * bytesRead / totalBytes));

            textView.setText(String.format(Locale.US, context.getString(com.innovate.SingaporeSocial.R.string.tw_media_download_downloading),
                    100f * bytesRead / totalBytes));
        }
    }

    /**
     * Four parallel 300 ms animators move the view from its current X and Y, which include the
     * start translation, to 0, and its scales from the thumbnail ratios to 1.
     */
    private void startEnterAnimation() {
        ValueAnimator animX = ValueAnimator.ofFloat(binding.photoView.getX(), 0);
        animX.addUpdateListener(animation -> updateX(animation));
        animX.setDuration(300);
        animX.start();

        ValueAnimator animY = ValueAnimator.ofFloat(binding.photoView.getY(), 0);
        animY.addUpdateListener(animation -> updateY(animation));
        animY.setDuration(300);
        animY.start();

        ValueAnimator animScaleY = ValueAnimator.ofFloat(startScaleY, 1);
        animScaleY.addUpdateListener(animation -> updateScaleY(animation));
        animScaleY.setDuration(300);
        animScaleY.start();

        ValueAnimator animScaleX = ValueAnimator.ofFloat(startScaleX, 1);
        animScaleX.addUpdateListener(animation -> updateScaleX(animation));
        animScaleX.setDuration(300);
        animScaleX.start();
    }

    private void initViews() {
        binding.btnClose.setOnClickListener(this);
        if (getIntent().getStringExtra("reviewer_type") != null) {
            // Any value other than "type_photo" selects video mode.
            isPhoto = (getIntent().getStringExtra("reviewer_type").equals("type_photo"));
        }

        // show the photo viewer or the video player
        if (isPhoto) {
            binding.photoView.setVisibility(View.VISIBLE);
            binding.videoContainer.setVisibility(View.GONE);
            setupPhotoViewer();
        } else {
            binding.photoView.setVisibility(View.GONE);
            binding.videoContainer.setVisibility(View.VISIBLE);
            setupVideoPlayer();
        }
    }

    private void setupPhotoViewer() {
        showPhotoOrUploadProgress(getIntent().getStringExtra("arg_image_path"));

        binding.photoView.setOnExitListener((view, startX, startY, stopX, stopY) -> MediaViewerActivity.this.onPhotoExit(view, startX, startY, stopX, stopY));
        binding.photoView.setOnLongClickListener(v -> MediaViewerActivity.this.saveImageOnLongClick(v));


        // View sizes are still zero until layout, so the start transform waits for the first
        // global layout and the listener removes itself to run once.
        binding.photoView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Calculate ratios of starting and ending images
                    // Place image at same location as start image at beginning of animation

                    @Override
                    public void onGlobalLayout() {
                        binding.photoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // get those value passed from thumbnail image
                        originalLeft = getIntent().getIntExtra("left", 0);
                        originalTop = getIntent().getIntExtra("top", 0);
                        originalHeight = getIntent().getIntExtra("height", 0);
                        originalWidth = getIntent().getIntExtra("width", 0);

                        // Example: a thumbnail at left 100 with width 200 has centre 300; a
                        // 1080-wide view at x 0 has centre 540, giving translationX -240 and
                        // scaleX 200/1080, about 0.185. Scaling pivots on the view's centre by
                        // default, so matching centres lines the scaled view up with the
                        // thumbnail.
                        originalCenterX = originalLeft + originalWidth / 2;
                        originalCenterY = originalTop + originalHeight / 2;

                        int[] location = new int[2];
                        binding.photoView.getLocationOnScreen(location);
                        viewHeight = binding.photoView.getHeight();
                        viewWidth = binding.photoView.getWidth();
                        // Missing extras leave the width and height at 0, so the photo then grows
                        // from scale 0.
                        startScaleX = originalWidth / viewWidth;
                        startScaleY = originalHeight / viewHeight;

                        float realViewCenterX = location[0] + viewWidth / 2;
                        float realViewCenterY = location[1] + viewHeight / 2;
                        startTranslationX = originalCenterX - realViewCenterX;
                        startTranslationY = originalCenterY - realViewCenterY;

                        binding.photoView.setTranslationX(startTranslationX);
                        binding.photoView.setTranslationY(startTranslationY);
                        binding.photoView.setScaleX(startScaleX);
                        binding.photoView.setScaleY(startScaleY);

                        startEnterAnimation();

                        binding.photoView.setMinScale(startScaleX);
                    }
                });
    }

    private void setupVideoPlayer() {

        if (getIntent().getExtras() != null) {
            videoUri = getIntent().getStringExtra("video_uri");
        }

        // release player
        if (player != null) {
            player.release();
        }

        player = new ExoPlayer.Builder(getActivity())
                .setTrackSelector(new DefaultTrackSelector(getActivity()))
                .build();

        player.addListener(this);
        player.setPlayWhenReady(true);
        // Repeats the single media item without end.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);

        player.setMediaItem(MediaItemBuilder.fromUri(getActivity(), Uri.parse(videoUri)));
        player.prepare();

        // stop the progress updates of a previous setup
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }

        handler = new Handler();
        // Reposts itself every 300 ms. It only stops when removed by onPlaybackStateChanged,
        // onDestroy or the next setup.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    // Buffered percentage is 0 to 100; 100f * progress / 100 only turns it into a
                    // float, so 40 is shown as 40.0.
                    final int progress = player.getBufferedPercentage();
                    binding.tvProgress.setText(String.format(Locale.US,
                            getString(com.innovate.SingaporeSocial.R.string.tw_media_download_downloading),
                            100f * progress / 100));
                    binding.progressBar.setIndeterminate(false);
                    binding.progressBar.setProgress(progress);
                }

                handler.postDelayed(this, 300);
            }
        };
        player.setVideoTextureView(binding.videoView);
        // The first poll comes after 500 ms, later ones every 300 ms.
        handler.postDelayed(progressRunnable, 500L);
        getWindow().setFormat(PixelFormat.UNKNOWN);
    }

    private boolean saveImageOnLongClick(View v) {

        try {
            // Saving is offered only after the enter animation and while no progress bar shows, so
            // a photo still downloading or uploading cannot be captured.
            if (!binding.photoView.isAnimating() && binding.progressBar.getVisibility() != View.VISIBLE) {

                // capture view
                final Bitmap bitmap = BitmapHelper.createBitmapFromView(binding.photoView);
                new SaveImageDialog(this, bitmap).show();

            }
        } catch (Exception e) {
            // A failure while capturing or showing the dialog is reported to Crashlytics instead
            // of crashing.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * The play button and video container get their click listeners only here, so taps do nothing
     * until playback first reaches READY while playing.
     */
    private void hideVideoControls() {
        binding.tvProgress.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.GONE);
        binding.btnPlay.setVisibility(View.GONE);

        binding.btnPlay.setOnClickListener(this);
        binding.videoContainer.setOnClickListener(this);
    }

    private void showPhotoOrUploadProgress(String path) {
        // While uploading no image is loaded; only a 0 percent indicator is shown.
        boolean isUploading = getIntent().getBooleanExtra("photo_isUploading", false);

        // if photo is not being uploading just show it
        if (!isUploading) {
            loadPhotoWithGlide(path);
        }

        // if photo is being uploading so
        else {
            binding.progressBar.setIndeterminate(true);
            binding.progressBar.setVisibility(View.VISIBLE);

            binding.tvProgress.setVisibility(View.VISIBLE);
            binding.tvProgress.setText(String.format(Locale.US,
                    getString(com.innovate.SingaporeSocial.R.string.tw_media_download_downloading),
                    0f));
        }
    }

    // load media with Glide library
    private void loadPhotoWithGlide(String path) {

        // show progress when downloading photo
        ProgressTarget<String, Bitmap> target = new DownloadProgressTarget<>(this,
                new BitmapImageViewTarget(binding.photoView),
                binding.progressBar,
                binding.tvProgress);
        target.setModel(this, path);

        ImageLoader.with(this)
                .asBitmap()
                .load(path)
                .placeholder(com.innovate.SingaporeSocial.R.drawable.tw_place_holder_black)
                .dontAnimate()
                .into(target);
    }

    /**
     * Starts video playback and hides the play button
     */
    public void playVideo() {
        if (player != null) {
            player.setPlayWhenReady(true);
            binding.btnPlay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // Binding must be set before initViews, since every view access goes through it.
        binding = DataBindingUtil.setContentView(this, com.innovate.SingaporeSocial.R.layout.activity_media_viewer);
        initViews();
    }

    @Override
    public void onClick(View v) {

        // No return follows, but the close button matches none of the later checks.
        if (v == binding.btnClose)
            finish();

        if (v == binding.btnPlay || v == binding.videoContainer) {
            // In photo mode player is null, so the toggle is reached only for video.
            if (!isPhoto) {
                if (!player.isPlaying())
                    MediaViewerActivity.this.playVideo();
                else
                    pauseVideo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The polling Runnable is removed before the player is released, so it cannot read a
        // released player.
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }

        if (player != null) {
            player.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // if we change activity or got to background then pause video
        if (!isPhoto)
            pauseVideo();
    }

    @Override
    public void onPlaybackStateChanged(int state) {

        // Only READY while actually playing ends the polling; READY with playback paused leaves
        // the progress updates running.
        if (state == Player.STATE_READY) {
            if (player.isPlaying()) {
                // wait 500 millisecond for hide controls on screen
                new Handler().postDelayed(() -> hideVideoControls(), 500L);

                // remove progress runnable after net work buffered
                handler.removeCallbacks(progressRunnable);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // The reported video size is passed to the scalable view each time it changes, with
        // CENTER_CROP applied alongside.
        binding.videoView.setContentWidth(videoSize.width);
        binding.videoView.setContentHeight(videoSize.height);
        binding.videoView.setScalableType(ScalableType.CENTER_CROP);
    }

    public void pauseVideo() {

        // Showing the play button gives a visible target for the tap that calls playVideo.
        if (player != null) {
            player.setPlayWhenReady(false);

            // show play button when play is paused
            binding.btnPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any completed drag-out closes the screen; the coordinates are not used.
     */
    private void onPhotoExit(DragPhotoView view, float startX, float startY, float stopX,
                             float stopY) {
        finish();
    }

    /**
     * Each update method copies one animator's current Float into a single property of the photo
     * view.
     */
    private void updateX(ValueAnimator animation) {
        binding.photoView.setX((Float) animation.getAnimatedValue());
    }

    private void updateY(ValueAnimator animation) {
        binding.photoView.setY((Float) animation.getAnimatedValue());
    }

    private void updateScaleY(ValueAnimator animation) {
        binding.photoView.setScaleY((Float) animation.getAnimatedValue());
    }

    private void updateScaleX(ValueAnimator animation) {
        binding.photoView.setScaleX((Float) animation.getAnimatedValue());
    }

    /**
     * This and the following overrides either forward to Player.Listener's default methods or have
     * empty bodies; neither changes the screen.
     */
    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands p0) {
        Player.Listener.super.onAvailableCommandsChanged(p0);
    }

    @Override
    public void onCues(CueGroup cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onCues(List list) {
        Player.Listener.super.onCues(list);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo p0) {
        Player.Listener.super.onDeviceInfoChanged(p0);
    }

    @Override
    public void onDeviceVolumeChanged(int i, boolean b) {
        Player.Listener.super.onDeviceVolumeChanged(i, b);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean b) {
    }

    @Override
    public void onIsPlayingChanged(boolean b) {
        Player.Listener.super.onIsPlayingChanged(b);
    }

    @Override
    public void onLoadingChanged(boolean b) {
        Player.Listener.super.onLoadingChanged(b);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int i) {
        Player.Listener.super.onMediaItemTransition(mediaItem, i);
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
    public void onPlayWhenReadyChanged(boolean b, int i) {
        Player.Listener.super.onPlayWhenReadyChanged(b, i);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int i) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(i);
    }

    /**
     * The failure is shown with a retry, which builds a fresh player from the same URI, so
     * playback restarts from the beginning. Cancel leaves the screen as it is.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        // Cancel is passed as null, so dismissing leaves the failed player and the screen as they
        // are.
        DialogUtils.showRetryDialog(this, getString(com.innovate.SingaporeSocial.R.string.tw_error),
                getString(com.innovate.SingaporeSocial.R.string.tw_confirm_retry), v -> setupVideoPlayer(), null);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException p0) {
        Player.Listener.super.onPlayerErrorChanged(p0);
    }

    @Override
    public void onPlayerStateChanged(boolean b, int i) {
        Player.Listener.super.onPlayerStateChanged(b, i);
    }

    @Override
    public void onPositionDiscontinuity(int i) {
        Player.Listener.super.onPositionDiscontinuity(i);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo p0, Player.PositionInfo p1, int p2) {
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int p0) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean p0) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean b) {
        Player.Listener.super.onSkipSilenceEnabledChanged(b);
    }

    @Override
    public void onSurfaceSizeChanged(int i, int i1) {
        Player.Listener.super.onSurfaceSizeChanged(i, i1);
    }

    @Override
    public void onTimelineChanged(Timeline p0, int p1) {
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onTracksChanged(Tracks p0) {
    }

    @Override
    public void onVolumeChanged(float i) {
        Player.Listener.super.onVolumeChanged(i);
    }
}
