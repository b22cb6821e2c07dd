/*
 * Previews a single video or photo passed in the fragment arguments, with its moderation status
 * and retake and delete buttons that call back into MyProfileMediasActivity. createContentView
 * inflates the layout, and loadMedia then reads the arguments, sets the status views, starts an
 * ExoPlayer for a video and loads a thumbnail; setupListeners wires the buttons. The player loops
 * and plays from a local file when a path is set, otherwise from the remote URL. It follows the
 * fragment lifecycle: paused in onPause, resumed in onResume and released in onDestroy. Player
 * callbacks resize the texture view, hide the video thumbnail once ready and show an error dialog
 * on failure.
 */
package app.media;

import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.myprofile.MyProfileMediasActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.views.scalableview.ScalableType;

import java.io.File;

import app.home.BaseAdFragment;

import app.databinding.MediaPreviewBinding;

import app.dialogs.MessageDialog;

import session.SessionManager;

import app.util.DialogUtils;
import app.util.ImageLoader;
import app.util.MediaItemBuilder;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.video.VideoSize;

public class MediaPreviewFragment extends BaseAdFragment implements Player.Listener {

  private MediaPreviewBinding binding2;

  /**
   * loadMedia sets at most one of these, and a video argument takes priority over a photo.
   */
  private UserVideo videoItem = null;
  private UserPhoto photoItem = null;

  private ExoPlayer player;


  /**
   * videoUrl is read from the arguments and then only tested for null in setupListeners, which
   * uses it to decide whether taps toggle playback.
   */
  private String videoUrl = null;
  private String photoUrl = null;

  /**
   * True when the item's id equals the user's main video or photo id; for approved media it hides
   * the retake button.
   */
  boolean isOwnMedia = false;

  /**
   * Returns early for a logged-out session and does nothing without a current user or arguments. A
   * status of "approved" in any case hides the status layout. "unapproved" shows the waiting icon
   * and awaiting-approval text. Any other status shows the banned icon, the raw status and the
   * reject reason. The delete button stays visible in every case.
   */
  private void loadMedia() {
    if (SessionManager.getInstance().isLoggedOut()) {
      return;
    }
    final User user = SessionManager.getInstance().getCurrentUser();
    final Bundle bundle = getArguments();
    if (user != null && bundle != null) {
      if (bundle.getSerializable("video") != null) {
        videoUrl = bundle.getString("video_url");
        videoItem = (UserVideo) bundle.getSerializable("video");
        if (videoItem != null) {
          // The double negation is true only when the ids are equal, for example main id 7 and
          // item id 7.
          isOwnMedia = !(user.getMainVideoId() != videoItem.getId());
          if ("approved".equalsIgnoreCase(videoItem.getStatus())) {
            binding2.statusLayout.setVisibility(View.GONE);
            binding2.retakeButton.setVisibility(isOwnMedia ? View.GONE : View.VISIBLE);
            binding2.deleteButton.setVisibility(View.VISIBLE);
          } else {
            binding2.statusLayout.setVisibility(View.VISIBLE);
            binding2.retakeButton.setVisibility(View.GONE);
            binding2.deleteButton.setVisibility(View.VISIBLE);
            if ("unapproved".equalsIgnoreCase(videoItem.getStatus())) {
              binding2.statusIcon.setImageResource(R.drawable.tw_waiting_ico);
              binding2.statusText.setText(getString(R.string.tw_my_profile_awaiting_approval));
              binding2.statusReason.setVisibility(View.GONE);
            } else {
              binding2.statusIcon.setImageResource(R.drawable.tw_banned_ico);
              binding2.statusText.setText(videoItem.getStatus());
              binding2.statusReason.setVisibility(View.VISIBLE);
              binding2.statusReason.setText(videoItem.getRejectReason());
            }
          }
        }
      } else if (bundle.getSerializable("photo") != null) {
        photoItem = (UserPhoto) bundle.getSerializable("photo");
        photoUrl = bundle.getString("photo_url");
        if (photoItem != null) {
          isOwnMedia = !(user.getMainPhotoId() != photoItem.getId());
          if ("approved".equalsIgnoreCase(photoItem.getStatus())) {
            binding2.statusLayout.setVisibility(View.GONE);
            binding2.retakeButton.setVisibility(isOwnMedia ? View.GONE : View.VISIBLE);
            binding2.deleteButton.setVisibility(View.VISIBLE);
          } else {
            binding2.statusLayout.setVisibility(View.VISIBLE);
            binding2.retakeButton.setVisibility(View.GONE);
            binding2.deleteButton.setVisibility(View.VISIBLE);
            if ("unapproved".equalsIgnoreCase(photoItem.getStatus())) {
              binding2.statusIcon.setImageResource(R.drawable.tw_waiting_ico);
              binding2.statusText.setText(getString(R.string.tw_my_profile_awaiting_approval));
              binding2.statusReason.setVisibility(View.GONE);
            } else {
              binding2.statusIcon.setImageResource(R.drawable.tw_banned_ico);
              binding2.statusText.setText(photoItem.getStatus());
              binding2.statusReason.setVisibility(View.VISIBLE);
              binding2.statusReason.setText(photoItem.getRejectReason());
            }
          }
        }
      }
      // The player is created only for videos; a photo only has its image loaded.
      if (videoItem != null) {
        initPlayer();
      }

      // The video thumbnail is loaded as well, so an image shows until playback reaches
      // STATE_READY.
      UserMedia userMedia = (videoItem != null) ? videoItem : photoItem;
      loadThumbnail(userMedia);
    }
  }

  /**
   * Non-cancelable, so back press or an outside touch cannot close it; its button stops the player
   * through onErrorDismissed.
   */
  private void showInvalidVideoDialog(FragmentActivity activity) {
    final MessageDialog fragment = MessageDialog
      .newInstance("", getString(R.string.tw_camera_invalid_video));
    fragment.setOnButtonClickListener(this::onErrorDismissed);
    fragment.setCancelable(false);
    activity.getSupportFragmentManager()
      .beginTransaction()
      .add(fragment, MessageDialog.class.getSimpleName())
      .commit();
  }

  /**
   * Pausing shows the pause icon and resuming hides it; nothing happens before a player exists.
   */
  private void togglePlayback(View view) {
    if (player != null) {
      if (player.getPlayWhenReady()) {
        binding2.pauseIcon.setVisibility(View.VISIBLE);
        player.setPlayWhenReady(false);
      } else {
        player.setPlayWhenReady(true);
        binding2.pauseIcon.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Acts only when hosted by MyProfileMediasActivity; anywhere else the click is ignored.
   */
  private void onRetakeClick(View view) {
    if (getActivity() instanceof MyProfileMediasActivity) {
      ((MyProfileMediasActivity) getActivity()).retakeMedia();
    }
  }

  /**
   * Deletion happens only after the user confirms, in onDeleteConfirmed; no handler is passed for
   * the other choice.
   */
  private void onDeleteClick(View view) {
    DialogUtils.showConfirmDialog(getContext(), "", getString(R.string.tw_setting_delete_media_warning), this::onDeleteConfirmed, null);
  }

  private void onDeleteConfirmed(View view) {
    if (getActivity() instanceof MyProfileMediasActivity) {
      ((MyProfileMediasActivity) getActivity()).deleteMedia();
    }
  }

  private void onErrorDismissed(View view) {
    player.stop();
  }


  /**
   * Releases any earlier player before building a new one, so repeated calls keep a single
   * instance. Playback starts as soon as the player is ready and repeats the one item.
   */
  private void initPlayer() {
    if (getContext() == null) {
      return;
    }
    if (player != null) {
      player.release();
    }

    ExoPlayer.Builder builder = new ExoPlayer.Builder(getContext())
      .setTrackSelector(new DefaultTrackSelector(getContext()));

    player = builder.build();
    player.addListener(this);
    player.setPlayWhenReady(true);
    player.setRepeatMode(Player.REPEAT_MODE_ONE);

    // A non-empty local path whose file is missing leaves the player without a media item, so
    // nothing plays; the remote URL is used only when there is no local path.
    if (videoItem != null && !TextUtils.isEmpty(videoItem.getLocalPath())) {
      File file = new File(videoItem.getLocalPath());
      if (file.exists()) {
        Uri video = Uri.fromFile(file);
        player
          .setMediaItem(MediaItemBuilder.fromLocalFile(getContext(), video));
        player.prepare();
      }
    } else if (videoItem != null) {
      Uri video = Uri.parse(UserVideo.getVideoUrl(videoItem));
      player
        .setMediaItem(MediaItemBuilder.fromRemoteUri(video));
      player.prepare();
    }
    binding2.videoView.setVisibility(View.VISIBLE);
    player.setVideoTextureView(binding2.videoView);
    if (getActivity() != null && getActivity().getWindow() != null) {
      getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
    }
  }

  private void setupListeners() {
    if (videoUrl != null)  {
      binding2.videoView.setOnClickListener(this::togglePlayback);
    }
    binding2.deleteButton.setOnClickListener(this::onDeleteClick);
    binding2.retakeButton.setOnClickListener(this::onRetakeClick);
  }

  /**
   * A local file wins over URLs and always goes into photoView, even for a video. With a remote
   * source, a video loads its thumbnail URL into videoThumbnail and a photo loads its photo URL
   * into photoView. Null input or a missing local file loads nothing.
   */
  private void loadThumbnail(final UserMedia mediaItem) {
    if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getLocalPath())) {
      File file = new File(mediaItem.getLocalPath());
      if (file.exists()) {
        binding2.photoView.setVisibility(View.VISIBLE);
        ImageLoader.with(this)
          .load(file)
          .into(binding2.photoView);
      }
    } else if (mediaItem instanceof UserVideo) {
      binding2.videoThumbnail.setVisibility(View.VISIBLE);
      ImageLoader.with(this)
        .load(UserVideo.getThumbnailUrl((UserVideo) mediaItem))
        .into(binding2.videoThumbnail);

    } else if (mediaItem instanceof UserPhoto) {
      binding2.photoView.setVisibility(View.VISIBLE);
      ImageLoader.with(this)
        .load(UserPhoto.getPhotoUrl((UserPhoto) mediaItem))
        .into(binding2.photoView);
    }
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // loadMedia runs before setupListeners because the videoUrl it sets decides whether the video
    // view gets a tap handler.
    binding2 = MediaPreviewBinding.inflate(inflater, container, false);
    loadMedia();
    setupListeners();
    return binding2.getRoot();
  }

  @Override
  public void onDestroy() {
    // Only here is the player released; onPause and onResume just toggle playWhenReady, so the
    // playback position is kept.
    super.onDestroy();
    if (player != null)  {
      player.release();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (player != null) {
      player.setPlayWhenReady(false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (player != null)  {
      player.setPlayWhenReady(true);
    }
  }

  /**
   * Passing the decoded frame size lets the texture view scale the video with CENTER_CROP.
   */
  @Override
  public void onVideoSizeChanged(VideoSize videoSize) {
    binding2.videoView.setContentWidth(videoSize.width);
    binding2.videoView.setContentHeight(videoSize.height);
    binding2.videoView.setScalableType(ScalableType.CENTER_CROP);
  }

  @Override
  public void onPlaybackStateChanged(int playbackState) {
    // Hides the still thumbnail once playback is ready; other states leave it as it is.
    if (playbackState == Player.STATE_READY) {
      binding2.videoThumbnail.setVisibility(View.GONE);
    }
  }

  /**
   * Any playback error, whether from a local or a remote source, shows the invalid-video dialog.
   */
  @Override
  public void onPlayerError(PlaybackException error) {
    runWithActivity(this::showInvalidVideoDialog);
  }
}
