/*
 * Shows a feed user's videos and photos in a ViewPager2 with a page indicator, plus profile,
 * report and block actions. setFeedUser must be called before the view is created. onViewCreated
 * counts the media for the indicator, builds the ordered mediaList, hands it to the pager adapter
 * and starts saving the main video, which on success persists the feed user off the main thread.
 * Download progress events are forwarded to the visible page's preview fragment. When the fragment
 * is destroyed while showing the signed-in user, the feed user is persisted again.
 */
package app.media;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import app.helpers.CompareUtils;

import com.mingle.twine.fragments.dialog.report.ReportDialog;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.eventbus.FileDownloadingEvent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.adapters.MediaPagerAdapter;

import java.util.ArrayList;
import java.util.Locale;

import session.SessionManager;

import app.databinding.FeedMediaBinding;

import app.home.BaseAdFragment;

import app.rx.RxSchedulers;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Completable;

import org.greenrobot.eventbus.ThreadMode;

import app.feed.ui.ProfileActionDialog;

import app.storage.DataAccess;

import app.util.DialogUtils;

public class FeedMediaFragment extends BaseAdFragment implements View.OnClickListener, ProfileActionDialog.ProfileActionListener {

  private FeedMediaBinding binding;

  private MediaPagerAdapter pagerAdapter;

  private FeedUser feedUser;

  private User currentUser;

  private ArrayList<UserMedia> mediaList;

  /**
   * Sum of the video and photo list sizes, set in onViewCreated; the indicator uses it as the
   * total and as the position at which it hides.
   */
  private int mediaCount;

  /**
   * Runs prepareMedia on the background scheduler. The subscription is disposed at the activity's
   * ON_DESTROY rather than this fragment's, so a save started from onDestroy can still finish.
   * Does nothing without a feed user.
   */
  private void loadMediaInBackground(FragmentActivity activity) {
    if (feedUser != null) {
      Completable.fromCallable(this::prepareMedia)
        .subscribeOn(RxSchedulers.background())
        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
        .subscribe(FeedMediaFragment::onMediaLoaded, FeedMediaFragment::onMediaLoadError);
    }
  }

  private void openUserProfile(FragmentActivity activity) {
    if (feedUser != null) {
      DialogUtils.openUserProfile(activity, feedUser);
    }
  }

  /**
   * Looks up the child fragment tagged "f" plus the current page index, for example "f2" on the
   * third page. The event's media id and progress are passed on only when that page is a resumed
   * MediaPreviewFragment2 that is neither being removed nor detached.
   */
  private void onDownloadProgress(FileDownloadingEvent event, FragmentActivity activity) {
    final Fragment fragment =
      getChildFragmentManager().findFragmentByTag(
        "f" +
        binding.mediaPager.getCurrentItem()
      );
    if (fragment instanceof MediaPreviewFragment2) {
      if (fragment.isResumed() && !fragment.isRemoving() && !fragment.isDetached()) {
        ((MediaPreviewFragment2) fragment).updateDownloadingProgress(event.getMedia().getId(), event.getProgress());
      }
    }
  }

  private void showReportDialog(FragmentActivity activity) {
    ReportDialog
      .show(activity, feedUser.getId(), feedUser.getName(), feedUser.getAvatarUrl());
  }

  /**
   * The page callback is registered before the adapter is set and is unregistered again in
   * onDestroyView.
   */
  private void setupPager(FragmentActivity activity) {
    pagerAdapter = new MediaPagerAdapter(getChildFragmentManager(), getLifecycle(), feedUser, mediaList);
    binding.mediaPager.registerOnPageChangeCallback(pageChangeListener);
    binding.mediaPager.setAdapter(pagerAdapter);
  }

  /**
   * Puts each main item first and skips its duplicate by id. Because the photo pass also inserts
   * at index 0, the main photo ends up ahead of the main video. Example: videos [v1, v2] with main
   * v2 and photos [p1, p2] with main p1 give [v2, v1] after the videos and [p1, v2, v1, p2] at the
   * end. Null lists are skipped, and a null main item keeps the list's order.
   */
  private void buildMediaList() {
    mediaList = new ArrayList<>();
    if (feedUser.getVideos() != null) {
      int size = feedUser.getVideos().size();
      UserMedia mainMedia = feedUser.getMainVideo();
      if (mainMedia != null) {
        mediaList.add(0, mainMedia);
        for (int i = 0; i < size; i++) {
          if (feedUser.getVideos().get(i).getId() != mainMedia.getId()) {
            mediaList.add(feedUser.getVideos().get(i));
          }
        }
      } else {
        mediaList.addAll(feedUser.getVideos());
      }
    }
    if (feedUser.getPhotos() != null) {
      int size = feedUser.getPhotos().size();
      UserMedia mainMedia = feedUser.getMainPhoto();
      if (mainMedia != null) {
        mediaList.add(0, mainMedia);
        for (int i = 0; i < size; i++) {
          if (feedUser.getPhotos().get(i).getId() != mainMedia.getId()) {
            mediaList.add(feedUser.getPhotos().get(i));
          }
        }
      } else {
        mediaList.addAll(feedUser.getPhotos());
      }
    }
  }

  private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {

    // Hides the indicator when the position equals mediaCount, one past the last counted media.
    // Otherwise, with more than one media, it shows a one-based count: position 2 of 5 gives
    // "3/5". With a single media at any other position, visibility is left unchanged.
    @Override
    public void onPageSelected(int position) {
      if (position == mediaCount) {
        binding.pageIndicator.setVisibility(View.GONE);
      } else if (mediaCount > 1) {
        binding.pageIndicator.setVisibility(View.VISIBLE);
        binding.pageIndicator.setText(String.format(
          Locale.US,
          "%d/%d",
          position + 1,
          mediaCount
        ));
      }
    }
  };

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = FeedMediaBinding.inflate(inflater, container, false);
    binding.profileButton.setOnClickListener(this);
    return binding.getRoot();
  }

  @Override
  public void onClick(View view) {
    // The profile opens only for a signed-in user who is allowed to view profiles; otherwise the
    // tap does nothing.
    if (view == binding.profileButton) {
      User user = SessionManager.getInstance().getCurrentUser();
      if (user != null && user.canViewProfiles()) {
        runWithActivity(this::openUserProfile);
      }
    }
  }

  @Override
  public void onDestroy() {
    if (feedUser == null) {
      super.onDestroy();
      return;
    }
    // When the feed user is the signed-in user (ids compared with CompareUtils.isEqual), the feed
    // user is written back through reloadMedia before the superclass teardown.
    if (
      currentUser != null && CompareUtils.isEqual(currentUser.getId(), feedUser.getId())
    ) {
      reloadMedia();
    }
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    binding.mediaPager.unregisterOnPageChangeCallback(pageChangeListener);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Reset because the same fragment instance can create a new view; without the reset the +=
    // below would keep growing the count on each view creation.
    mediaCount = 0;
    currentUser = SessionManager.getInstance().getCurrentUser();
    // Without a feed user the host activity is finished and no pager is set up.
    if (feedUser == null) {
      if (getActivity() != null) {
        getActivity().finish();
      }
      return;
    }
    if (feedUser.getVideos() != null) {
      mediaCount += feedUser.getVideos().size();
    }
    if (feedUser.getPhotos() != null) {
      mediaCount += feedUser.getPhotos().size();
    }
    // Example: 2 videos and 3 photos give mediaCount 5 and the text "1/5"; with 0 or 1 item the
    // indicator is hidden.
    if (mediaCount > 1) {
      binding.pageIndicator.setVisibility(View.VISIBLE);
      binding.pageIndicator.setText(String.format(Locale.US, "%d/%d", 1, mediaCount));
    } else {
      binding.pageIndicator.setVisibility(View.GONE);
    }
    buildMediaList();
    runWithActivity(this::setupPager);
    // The main video is saved on the device, with its progress on its page, and stored with the feed user.
    if (feedUser.getMainVideo() != null) {
      // This save is disposed at the fragment's own ON_DESTROY. On success reloadMedia persists
      // the feed user, and errors go to ErrorLogger.log.
      VideoDownload.save(requireContext(), feedUser.getMainVideo())
        .compose(RxSchedulers.applySchedulers())
        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
        .subscribe(this::reloadMedia, app.helpers.ErrorLogger::log);
    }
  }

  @SuppressLint("CheckResult")
  private void reloadMedia() {
    runWithActivity(this::loadMediaInBackground);
  }

  /**
   * Returns null only because Completable.fromCallable needs a Callable; the work is the update
   * call.
   */
  private Void prepareMedia() throws Exception {
    DataAccess.updateFeedUserAsync(feedUser);
    return null;
  }

  private static void onMediaLoadError(Throwable throwable) throws Exception {
  }

  private static void onMediaLoaded() throws Exception {
  }

  public void setFeedUser(FeedUser feedUser) {
    this.feedUser = feedUser;
  }

  @Override
  public void onReport() {
    runWithActivity(this::showReportDialog);
  }

  @Override
  public void onBlock() {
    blockOrUnblock(feedUser);
  }

  /**
   * Delivered on the main thread, because the handler reads the pager and the child fragment
   * manager.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileDownloadingEvent event) {
    runWithActivity(activity -> onDownloadProgress(event, activity));
  }
}
