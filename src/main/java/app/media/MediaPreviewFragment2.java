/*
 * Shows one photo or video preview and lets the user open it full screen or play it in place.
 * onCreate reads the photo, the video and the play flag from the arguments. bindMedia then picks
 * video over photo and loads the thumbnail. For video, onResume builds an ExoPlayer whose listener
 * callbacks drive the play button and the buffering text. A ticker polls the buffered percentage
 * until the player is ready. The item index and position are saved on release and on instance
 * save, and applied when a player is built again.
 */
package app.media;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import actions.BaseClickAction;
import app.databinding.FragmentMediaPreviewBinding;
import app.helpers.ErrorLogger;
import app.home.BaseAdFragment;
import app.util.ImageLoader;
import app.util.MediaItemBuilder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.mymedia.MediaViewerActivity;
import com.mingle.twine.activities.myprofile.MyProfilePreviewActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.views.scalableview.ScalableType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.video.VideoSize;

/**
 * Its own onClick is separate from clickListener, and clickListener is the one given to the three
 * views.
 */
public class MediaPreviewFragment2 extends BaseAdFragment
    implements Player.Listener, View.OnClickListener {

  private FragmentMediaPreviewBinding binding;
  private ExoPlayer player;
  private TrackSelector trackSelector;
  /**
   * Playback position in milliseconds, paired with resumeWindow, whose -1 means nothing saved.
   */
  private long resumePosition;
  private int resumeWindow = -1;
  private UserPhoto photo = null;
  private UserVideo video = null;
  // 1 while playing, 2 while paused, -1 while the progress text is shown
  private int playState;
  private FeedUser feedUser;
  private boolean hasVideo = false;
  /**
   * Set on the first STATE_READY and cleared only when the player is released.
   */
  private boolean isReady = false;
  /**
   * When false, taps open the profile preview and initializePlayer returns at once.
   */
  private boolean videoPlayEnabled = true;
  private Handler handler;
  private ProgressTicker progressTicker;
  /**
   * The highest percentage shown so far, shared by buffering ticks and download updates, so the
   * text never goes backwards: after 40, a report of 35 is ignored and "40 %" stays.
   */
  private int lastProgress = 0;

  /**
   * Holds the fragment weakly, so a pending post does not keep it alive; once it is collected, run
   * does nothing and no further tick is posted.
   */
  private static class ProgressTicker implements Runnable {

    private final WeakReference<MediaPreviewFragment2> weakFragment;

    private ProgressTicker(
        MediaPreviewFragment2 fragment) {
      this.weakFragment = new WeakReference<>(fragment);
    }

    @Override
    public void run() {
      MediaPreviewFragment2 ref = weakFragment.get();
      if (ref != null) {
        ref.updateProgress();
      }
    }
  }

  private final View.OnClickListener clickListener = new View.OnClickListener() {
    // Only a BaseActivity can run the action; any other activity gets no response.
    private void showProfilePreview(final FragmentActivity activity) {
      if (activity instanceof BaseActivity) {
        BaseActivity baseActivity = (BaseActivity) activity;
        baseActivity.runOnUiThreadAction(new BaseClickAction() {
          @Override public void perform() {
            MediaPreviewFragment2.this.startActivity(
                new Intent(activity, MyProfilePreviewActivity.class));
          }
        });
      }
    }

    @Override
    public void onClick(View v) {
      if (!videoPlayEnabled) {
        runWithActivity(activity -> showProfilePreview(activity));
        return;
      }
      // A tap on the photo or the video opens it full screen; the play button plays and pauses.
      if (v == binding.previewContainer || v == binding.videoView) {
        runWithActivity(activity -> openViewer(activity));
        return;
      }
      // Other playState values, such as -1 or the initial 0, make the tap do nothing.
      if ((v == binding.videoView || v == binding.playButton) && hasVideo) {
        switch (playState) {
          case 2:
            startPlayback();
            break;
          case 1:
            pausePlayback();
            break;
        }
      }
    }
  };

  /** The viewer starts from the thumbnail's place on screen. */
  private void openViewer(FragmentActivity activity) {
    // getLocationOnScreen fills index 0 with x and index 1 with y, which go out as left and top.
    int[] position = new int[2];
    binding.thumbnailImage.getLocationOnScreen(position);
    Intent intent = new Intent(activity, MediaViewerActivity.class)
        .putExtra("reviewer_type", hasVideo ? "type_video" : "type_photo")
        .putExtra("left", position[0]).putExtra("top", position[1])
        .putExtra("width", binding.thumbnailImage.getWidth()).putExtra("height", binding.thumbnailImage.getHeight());
    // If neither hasVideo nor a photo is set, the viewer gets position and size but no media
    // extra.
    if (hasVideo) {
      intent.putExtra("video_uri", UserVideo.getVideoUrl(video));
    } else if (photo != null) {
      intent.putExtra("arg_image_path", UserPhoto.getPhotoUrl(photo));
    }
    startActivity(intent);
  }

  public void setFeedUser(FeedUser feedUser) {
    this.feedUser = feedUser;
  }

  private void initializePlayer() {
    if (getContext() == null || !videoPlayEnabled) {
      return;
    }
    // The player is built once and reused; REPEAT_MODE_ONE loops the clip, and playWhenReady
    // starts it as soon as it is prepared.
    if (player == null) {
      AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
      trackSelector = new DefaultTrackSelector(getContext(), trackSelectionFactory);
      player = new ExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).build();
      player.addListener(this);
      player.setVolume(1f);
      player.setPlayWhenReady(true);
      player.setRepeatMode(Player.REPEAT_MODE_ONE);
    }
    player.setVideoTextureView(binding.videoView);
    playState = 1;
    // A window saved by releasePlayer or restored in onViewCreated is applied here.
    boolean haveResumeWindow = resumeWindow != -1;
    if (haveResumeWindow) {
      player.seekTo(resumeWindow, resumePosition);
    }
    Uri videoUri = null;
    // A local file wins only if its path is non-empty and the file still exists; otherwise the
    // remote URL is played.
    if (null != video && !TextUtils.isEmpty(video.getLocalPath())
        && new File(video.getLocalPath()).exists()) {
      videoUri = Uri.fromFile(new File(video.getLocalPath()));
    } else if (null != video) {
      videoUri = Uri.parse(UserVideo.getVideoUrl(video));
    }
    player.setMediaItem(MediaItemBuilder.build(getContext(), videoUri));
    player.prepare();
    // The first tick runs after 500 ms; updateProgress then reposts every 300 ms.
    handler = new Handler();
    progressTicker = new ProgressTicker(this);
    handler.postDelayed(progressTicker, 500);
    if (null != getActivity() && null != getActivity().getWindow()) {
      getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
    }
  }

  private void resetResumePosition() {
    // no saved window and the player's "unset" time value
    resumeWindow = -1;
    resumePosition = C.TIME_UNSET;
  }

  private void releasePlayer() {
    if (player != null) {
      // The position must be read while the player is still alive, so the next initializePlayer
      // can seek back to it.
      saveResumeState();
      player.stop();
      player.release();
      trackSelector = null;
      player = null;
      isReady = false;
      // A new player is not ready, so the button is shown again for the next start.
      binding.playButton.setVisibility(View.VISIBLE);
    }
  }

  private void pausePlayback() {
    if (!hasVideo) {
      return;
    }
    if (player != null) {
      player.setPlayWhenReady(false);
      // The button is shown only once the player is ready; playState becomes 2 even without a
      // player, so the next tap on play goes to startPlayback.
      if (isReady) {
        binding.playButton.setVisibility(View.VISIBLE);
      }
    }
    setPlaybackState(2);
  }

  private void startPlayback() {
    if (!hasVideo) {
      return;
    }
    if (player != null) {
      // An existing player resumes only when getPlaybackState() reports READY; any other value leaves the state
      // unchanged.
      if (player.getPlaybackState() == Player.STATE_READY) {
        updateState(1);
      }
    } else {
      // With no player, a fresh one is built, and initializePlayer sets playState to 1 itself.
      initializePlayer();
    }
  }

  /**
   * Once ready, the text is hidden and the return skips the repost, so ticking stops. Without a
   * player it keeps reposting every 300 ms and does nothing else.
   */
  private void updateProgress() {
    if (player != null) {
      if (isReady) {
        binding.progressText.setVisibility(View.GONE);
        return;
      }
      int progress = player.getBufferedPercentage();
      if (progress >= lastProgress) {
        binding.progressText.setVisibility(View.VISIBLE);
        // Locale.US keeps the digits ASCII; 45 buffered gives "45 %".
        binding.progressText.setText(String.format(Locale.US, "%d %%", progress));
        lastProgress = progress;
      }
    }
    handler.postDelayed(progressTicker, 300);
  }

  private void saveResumeState() {
    resumeWindow = player.getCurrentMediaItemIndex();
    // Negative positions are clamped to 0.
    resumePosition = Math.max(0L, player.getCurrentPosition());
  }

  @Override public View createContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    binding = FragmentMediaPreviewBinding.inflate(inflater, container, false);
    // Runs after inflate because bindMedia writes to the binding's views.
    bindMedia();
    new ProgressDialog(getActivity()).setMessage(getString(R.string.tw_please_wait));
    binding.playButton.setOnClickListener(clickListener);
    binding.videoView.setOnClickListener(clickListener);
    binding.previewContainer.setOnClickListener(clickListener);
    return binding.getRoot();
  }

  @Override public void onClick(View v) {
    if (player != null && isReady) {
      // playing is the new value, the inverse of the current one; true hides the button and false
      // shows it.
      boolean playing = !player.getPlayWhenReady();
      binding.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
      player.setPlayWhenReady(playing);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (null != arguments) {
      // A missing key yields null. The play flag defaults to true when absent.
      this.photo = (UserPhoto) arguments.getSerializable("EXTRA_PHOTO_DATA");
      this.video = (UserVideo) arguments.getSerializable("EXTRA_VIDEO_DATA");
      videoPlayEnabled = arguments.getBoolean("EXTRA_ENABLE_PLAY_VIDEO", true);
    }
  }

  @Override public void onDestroy() {
    // Pending ticks are removed first, so none runs against a released player.
    if (handler != null && progressTicker != null) {
      handler.removeCallbacks(progressTicker);
    }
    if (hasVideo) {
      releasePlayer();
    }
    super.onDestroy();
  }

  @Override public void onPause() {
    super.onPause();
    if (hasVideo) {
      // The player is kept, only paused, so onResume can carry on from the same position.
      pausePlayback();
    }
  }

  @Override public void onPlaybackStateChanged(int state) {
    switch (state) {
      case Player.STATE_IDLE:
        binding.playButton.setBackgroundResource(R.drawable.tw_btn_play);
        binding.progressText.setVisibility(View.GONE);
        break;
      case Player.STATE_BUFFERING:
        // The button stays hidden while loading; READY does not show it again, so it returns only
        // on pause or release.
        binding.playButton.setVisibility(View.GONE);
        break;
      case Player.STATE_READY:
        isReady = true;
        binding.progressText.setVisibility(View.GONE);
        // Readiness ends the buffering ticks; from here only download updates touch the progress
        // text.
        handler.removeCallbacks(progressTicker);
        break;
      default:
        break;
    }
  }

  @Override public void onPlayerError(PlaybackException error) {
    ErrorLogger.log(error);
    releasePlayer();
    // Must follow releasePlayer, which has just saved the failing position; clearing it makes the
    // next player start from the beginning.
    resetResumePosition();
    // The video stays paused behind the play button that the release shows, and its progress ticks
    // end; a tap builds a fresh player. Rebuilding here at once would meet the same error again,
    // without end.
    pausePlayback();
    handler.removeCallbacks(progressTicker);
  }

  @Override public void onResume() {
    super.onResume();
    if (hasVideo) {
      if (player != null) {
        // An existing player resumes only if already READY, as startPlayback requires; with no
        // player, a new one is built and seeks to any saved window.
        startPlayback();
      } else {
        initializePlayer();
      }
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (player != null) {
      // The window and the position are read from the player, so a restored page resumes there.
      saveResumeState();
      // Read back in onViewCreated, which runs before onResume builds the player.
      outState.putInt("EXTRA_RESUME_WINDOW", resumeWindow);
      outState.putLong("EXTRA_RESUME_POSITION", resumePosition);
    }
  }

  @Override public void onVideoSizeChanged(VideoSize videoSize) {
    binding.videoView.setContentWidth(videoSize.width);
    binding.videoView.setContentHeight(videoSize.height);
    binding.videoView.setScalableType(ScalableType.CENTER_CROP);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (savedInstanceState != null) {
      // Defaults are -1 for no window and 0 for the position.
      resumeWindow = savedInstanceState.getInt("EXTRA_RESUME_WINDOW", -1);
      resumePosition = savedInstanceState.getLong("EXTRA_RESUME_POSITION", 0);
    }
  }

  public void bindMedia() {
    // A video wins when both are set. When both are null, hasVideo keeps its previous value and no
    // thumbnail is loaded.
    if (video != null) {
      hasVideo = true;
    } else if (photo != null) {
      hasVideo = false;
      binding.playButton.setVisibility(View.GONE);
    }
    binding.videoView.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
    if (hasVideo) {
      if (null != video && !TextUtils.isEmpty(video.getLocalPath()) &&
          new File(video.getLocalPath()).exists()) {
        // The thumbnail comes from the local video file when present, otherwise from the video's
        // thumbnail URL.
        ImageLoader.with(this)
            .load(new File(video.getLocalPath()))
            .into(binding.thumbnailImage);
      } else if (video != null) {
        ImageLoader.with(this)
            .load(UserVideo.getThumbnailUrl(video))
            .into(binding.thumbnailImage);
      }
    } else if (photo != null) {
      // A local path to a missing file leaves the thumbnail empty; the URL is used only when no
      // local path is set.
      if (photo.getLocalPath() != null && !TextUtils.isEmpty(photo.getLocalPath())) {
        File file = new File(photo.getLocalPath());
        if (file.exists()) {
          ImageLoader.with(this)
              .load(file)
              .into(binding.thumbnailImage);
        }
      } else {
        ImageLoader.with(this)
            .load(UserPhoto.getPhotoUrl(photo))
            .into(binding.thumbnailImage);
      }
    }
  }

  /**
   * Without a player, state 1 or 2 only records playState and hides the progress text. The
   * thumbnail is hidden only when state 1 reaches a player.
   */
  public void updateState(int state) {
    playState = state;
    if (state == -1) {
      binding.progressText.setVisibility(View.VISIBLE);
    } else if (state == 1) {
      binding.progressText.setVisibility(View.GONE);
      if (player != null) {
        player.setPlayWhenReady(true);
        binding.playButton.setVisibility(View.GONE);
        binding.thumbnailImage.setVisibility(View.GONE);
      }
    } else if (state == 2) {
      binding.progressText.setVisibility(View.GONE);
      if (player != null) {
        player.setPlayWhenReady(false);
        binding.playButton.setVisibility(View.VISIBLE);
      }
    }
  }

  public void updateDownloadingProgress(int id, int progress) {
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    if (!hasVideo) {
      return;
    }
    // Matches the download id against the feed user's main video or this fragment's video. Since
    // lastProgress is shared, a value of 30 after 50 is logged but not shown.
    if (feedUser.getMainVideo() != null && id == feedUser.getMainVideo().getId()
        || video != null && id == video.getId()) {
      ErrorLogger.debug("updateDownloadingProgress current progress %d, new progress %d", lastProgress,
          progress);
      if (progress >= lastProgress) {
        lastProgress = progress;
        binding.progressText.setVisibility(View.VISIBLE);
        binding.progressText.setText(String.format(Locale.US, "%d %%", progress));
      }
    }
  }

  /**
   * Records the state only, touching neither the player nor the views, unlike updateState.
   */
  public void setPlaybackState(int state) {
    this.playState = state;
  }
}
