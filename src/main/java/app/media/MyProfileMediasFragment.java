/*
 * Shows the current session user's videos and photos in a three-column grid and lets them add,
 * delete and promote media. Changes edit the user held by SessionManager, then rebuild mediaList
 * from that user and hand it to the adapter, so the grid follows the session user's lists.
 * Deletions also call the API; if a deleted item was the main one, both main ids are cleared, the
 * user is saved and the first approved item is sent to the server as the new main through
 * updateMainMedia. The host activity, cast in onAttach, receives empty-state and select-mode
 * changes.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.mymedia.GalleryActivity;
import com.mingle.twine.activities.myprofile.MediasGuidelinesActivity;
import com.mingle.twine.activities.myprofile.MyProfileMediasActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.eventbus.ResetAfterAddMediaEvent;
import com.mingle.twine.models.eventbus.UserReloadedEvent;
import com.mingle.twine.models.requests.Base;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import actions.BaseClickAction;
import app.adapter.MediaGridAdapter;
import app.databinding.MyProfileMediasBinding;
import app.home.BaseAdFragment;
import session.SessionManager;
import app.user.ApiClient;
import app.util.DateParser;
import app.util.DebouncedClickListener;
import app.util.DialogUtils;
import app.util.EventBus;
import app.util.FeedManager;
import app.util.PermissionHelper;
import app.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class MyProfileMediasFragment extends BaseAdFragment  {

    private MyProfileMediasBinding binding;
    /**
     * Set only in onAttach by casting the context, so a host other than MyProfileMediasActivity
     * fails there with a ClassCastException.
     */
    private MyProfileMediasActivity activity;
    private MediaGridAdapter adapter;
    /**
     * Rebuilt by buildMediaList after every change and may be null when no session user exists.
     */
    private List<UserMedia> mediaList;

    /**
     * Runs from both the grid's add cell and the add button, and opens the source picker only when
     * no check below returns first.
     */
    private void onAddMediaClicked() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        User user = SessionManager.getInstance().getCurrentUser();
        // A non-empty block date takes this branch, so the uploading check below runs only when
        // there is no user or no block date; a block date already in the past falls straight
        // through to the picker.
        if (user != null && !TextUtils.isEmpty(user.getUploadBlockedUntil())) {
            Date nextEligible = DateParser.parse(user.getUploadBlockedUntil());
            if (nextEligible != null) {
                Date now = new Date();
                // Example: blocked until 10:00 and now 09:30 gives a positive difference, so the
                // cooldown dialog is posted and the picker stays closed; at 10:01 the difference
                // is negative and the picker opens.
                if (nextEligible.getTime() - now.getTime() > 0) {
                    UploadCooldownDialog cooldownDialog =
                            UploadCooldownDialog.newInstance(user.getUploadBlockedUntil());
                    EventBus.getInstance().post(cooldownDialog);
                    return;
                }
            }
        } else if (((TwineApplication) getActivity().getApplication()).isUploadingMedia()) {
            DialogUtils.showMessage(getActivity(), "", getString(R.string.tw_setting_upload_waiting_message), null);
            return;
        }

        showSourceDialog();
    }

    /**
     * INVISIBLE rather than GONE keeps each button's layout space while the other takes its place.
     */
    private void setSelectMode(boolean isOn) {
        adapter.setMode(isOn ? MediaGridAdapter.SelectionMode.SELECT : MediaGridAdapter.SelectionMode.NORMAL);
        activity.onSelectModeChanged(isOn);
        if (adapter.getMode() == MediaGridAdapter.SelectionMode.SELECT) {
            binding.addButton.setVisibility(View.INVISIBLE);
            binding.deleteButton.setVisibility(View.VISIBLE);
        } else {
            binding.addButton.setVisibility(View.VISIBLE);
            binding.deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    private void updateEmptyView() {
        boolean empty = isMediaListEmpty();
        activity.setHasMedia(!empty);
    }

    /**
     * Only when neither a main photo nor a main video is set; if nothing is approved,
     * findApprovedMedia gives null and updateMainMedia returns at once.
     */
    private void setDefaultMediaIfNeeded() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && user.getMainPhotoId() == 0 && user.getMainVideoId() == 0) {
            updateMainMedia(findApprovedMedia());
        }
    }

    /**
     * Videos come first, then photos, and a main item is moved to index 0; the size check skips
     * the move when the list is still empty, where the item lands at 0 anyway. Example: videos
     * [v1, v2] with main v2 give [v2, v1]; adding photos [p1, p2] with main p2 gives [p2, v2, v1,
     * p1]. Returns an empty list when the activity is gone but null when the user is missing.
     */
    private List<UserMedia> buildMediaList() {
        List<UserMedia> medias = new ArrayList<>();
        if (getActivity() == null || getActivity().isFinishing()) {
            return medias;
        }

        User user = SessionManager.getInstance().getCurrentUser();
        if  (user == null) {
            ViewUtils.onUserMissing();
            return null;
        }

        if (user.getVideos() != null) {
            for (UserMedia userMedia : user.getVideos()) {
                if (medias.size() != 0 && userMedia.getId() == user.getMainVideoId()) {
                    medias.add(0, userMedia);
                } else {
                    medias.add(userMedia);
                }
            }
        }

        if (user.getPhotos() != null) {
            for (UserMedia userMedia : user.getPhotos()) {
                if (medias.size() != 0 && userMedia.getId() == user.getMainPhotoId()) {
                    medias.add(0, userMedia);
                } else {
                    medias.add(userMedia);
                }
            }
        }
        return medias;
    }

    /**
     * Registered in a field initialiser so registration happens before the fragment is created, as
     * the Activity Result API requires; results go to onGalleryResult.
     */
    private final ActivityResultLauncher<Intent> galleryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onGalleryResult);

    /**
     * The bottom sheet's confirm action opens the gallery and its cancel action opens the camera.
     */
    private final BottomSheetFragment.ActionListener sourceListener = new BottomSheetFragment.ActionListener() {
        @Override
        public void onConfirm() {
            galleryLauncher.launch(new Intent(getActivity(), GalleryActivity.class));
        }

        @Override
        public void onCancel() {
            activity.openCamera(MyProfileMediasFragment.this, false);
        }
    };

    /**
     * Negative positions are dropped here, since deleteMediaAt only checks the upper bound; the
     * delete runs only from the dialog's positive button.
     */
    private void confirmDeleteMedia(final int position) {
        if (position < 0) {
            return;
        }

        DialogUtils.showConfirm(getContext(),
                "",
                getString(R.string.tw_setting_delete_media_warning),
                v -> onDeleteMediaClick(position, v), null);
    }

    private void confirmDeleteSelected() {
        // With nothing selected no dialog is shown.
        if (ViewUtils.isEmpty(adapter.getSelectedPositions())) {
            return;
        }
        DialogUtils.showConfirm(getContext(),
                "",
                getString(R.string.tw_setting_delete_media_warning),
                this::onDeleteSelectedClick, null);
    }

    private void deleteMediaRemote(UserMedia media) {
        if (media == null) {
            return;
        }

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The session token is read through Base; media that is neither a video nor a photo sends
        // no request.
        Base base = new Base(getContext());
        if (media instanceof UserVideo) {
            ApiClient.getInstance().deleteVideo(media.getId(), base.getToken());
        } else if (media instanceof UserPhoto) {
            ApiClient.getInstance().deletePhoto(media.getId(), base.getToken());
        }
    }

    /**
     * Picks the first approved item in mediaList order, so after buildMediaList an approved main
     * or video wins over later photos; the status match ignores case, and null means nothing is
     * approved.
     */
    private UserMedia findApprovedMedia() {
        for (UserMedia userMedia : mediaList) {
            if (userMedia instanceof UserVideo && "approved".equalsIgnoreCase(((UserVideo) userMedia).getStatus())) {
                return userMedia;
            }

            if (userMedia instanceof UserPhoto && "approved".equalsIgnoreCase(((UserPhoto) userMedia).getStatus())) {
                return userMedia;
            }
        }
        return null;
    }

    /**
     * Removes the item from mediaList and from the session user's own video or photo list, asks
     * the server to delete it, then rebuilds the grid from the user.
     */
    private void deleteMediaAt(int position, FragmentActivity actx) {
        if (actx.isFinishing()) {
            return;
        }

        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null || position >= mediaList.size()) {
            return;
        }
        final UserMedia media = mediaList.get(position);
        mediaList.remove(media);
        boolean reloadRequired = false;
        if (media instanceof UserVideo) {
            deleteMediaRemote(media);
            reloadRequired = (media.getId() == user.getMainVideoId());
            user.getVideos().remove(media);
        } else if (media instanceof UserPhoto) {
            deleteMediaRemote(media);
            reloadRequired = (media.getId() == user.getMainPhotoId());
            user.getPhotos().remove(media);
        }
        // Rebuilt from the user instead of reusing the edited list so the main item is moved back
        // to the front.
        mediaList = buildMediaList();
        adapter.setItems(mediaList);

        FeedManager.getInstance().notifyRefresh();

        updateEmptyView();

        // Main ids are cleared and saved before promoting a replacement; mediaList was already
        // rebuilt, so the deleted item cannot be chosen again.
        if (reloadRequired) {
            user.setMainPhotoId(0);
            user.setMainVideoId(0);
            SessionManager.getInstance().saveUser(user);
            updateMainMedia(findApprovedMedia());
        }
    }


    private void deleteSelectedMedia(FragmentActivity actx) {
        if (actx.isFinishing()) {
            return;
        }

        User user = SessionManager.getInstance().getCurrentUser();
        ArrayList<Integer> positions = adapter.getSelectedPositions();
        if (user == null || ViewUtils.isEmpty(positions)) {
            return;
        }

        // Objects are collected first because removing by index would shift later positions.
        // Example: selected [1, 3] in five items; removing index 1 first would turn the old index
        // 3 into 2 and delete the wrong item.
        ArrayList<UserMedia> medias = new ArrayList<>();
        for (int i = 0; i < positions.size(); i++) {
            int position = positions.get(i);
            if (position >= 0 && position < mediaList.size()) {
                medias.add(mediaList.get(position));
            }
        }

        boolean reloadRequired = false;
        for (UserMedia media : medias) {
            mediaList.remove(media);
            if (media instanceof UserVideo) {
                deleteMediaRemote(media);
                if (media.getId() == user.getMainVideoId()) {
                    reloadRequired = true;
                }
                user.getVideos().remove(media);
            } else if (media instanceof UserPhoto) {
                deleteMediaRemote(media);
                if (media.getId() == user.getMainPhotoId()) {
                    reloadRequired = true;
                }
                user.getPhotos().remove(media);
            }
        }


        mediaList = buildMediaList();
        adapter.setItems(mediaList);

        updateEmptyView();

        FeedManager.getInstance().notifyRefresh();

        // Once everything is gone, select mode ends so the add button comes back.
        if (isMediaListEmpty()) {
            setSelectMode(false);
        }

        if (reloadRequired) {
            user.setMainPhotoId(0);
            user.setMainVideoId(0);
            SessionManager.getInstance().saveUser(user);
            updateMainMedia(findApprovedMedia());
        }
    }

    /**
     * Sends the set-main request for a photo or video; AutoDispose drops the subscription at
     * ON_DESTROY, success updates the local user and grid, and failure reloads the profile from
     * the activity.
     */
    public void updateMainMedia(UserMedia media) {
        if (media == null) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        com.uber.autodispose.CompletableSubscribeProxy mediaRequest = io.reactivex.Single.fromCallable(() -> media)
                .flatMapCompletable(this::buildMediaRequest)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)));

        mediaRequest.subscribe(() -> setAsMainMedia(media), exception -> onMainMediaError(exception));
    }

    /**
     * The throwable itself is not inspected; any failure leads to a profile reload.
     */
    private void onMainMediaError(Throwable te) throws Exception {
        runWithActivity(MyProfileMediasFragment::reloadActivityData);
    }

    private static void reloadActivityData(FragmentActivity actx) {
        if (actx.isFinishing()) {
            return;
        }

        // Only MyProfileMediasActivity hosts can reload; other hosts are left as they are.
        if (actx instanceof MyProfileMediasActivity) {
            ((MyProfileMediasActivity) actx).reloadProfile();
        }
    }

    private io.reactivex.CompletableSource buildMediaRequest(UserMedia media) throws Exception {
        Base base = new Base(getContext());
        if (media instanceof UserPhoto) {
            return ApiClient.getInstance().setMainPhoto(media.getId(), base);
        } else if (media instanceof UserVideo) {
            return ApiClient.getInstance().setMainVideo(media.getId(), base);
        }
        return null;
    }

    /**
     * Setting one main id and zeroing the other leaves buildMediaList a single item to move to the
     * front, and the first cell is redrawn to show it.
     */
    private void setAsMainMedia(UserMedia media) throws Exception {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            if (media instanceof UserPhoto) {
                user.setMainPhotoId(media.getId());
                user.setMainVideoId(0);
            } else if (media instanceof UserVideo) {
                user.setMainVideoId(media.getId());
                user.setMainPhotoId(0);
            }

            mediaList = buildMediaList();
            adapter.setItems(mediaList);
            scheduleItemRefresh(0);

            updateEmptyView();

            FeedManager.getInstance().notifyRefresh();
        }
    }

    /**
     * Gives each cell the same spacing on all four sides, so neighbouring cells sit two spacings
     * apart while the grid's outer edge gets one. Example: a spacing of 4 px gives 8 px between
     * columns and 4 px at the edges.
     */
    protected static class MediaGridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        MediaGridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect,
                                   @NotNull View view,
                                   @NotNull RecyclerView parent,
                                   @NotNull RecyclerView.State state) {
            outRect.top = spacing;
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }

    }

    private void onGalleryResult(final ActivityResult result) {
        final Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            // A non-empty video path wins; the photo path is read only when no video path is set.
            if (data.getStringExtra("video_path") != null && !"".equalsIgnoreCase(data.getStringExtra("video_path"))) {
                final String videoPath = data.getStringExtra("video_path");
                final String videoName = data.getStringExtra("file_name");
                Objects.requireNonNull(videoPath);

                // 25 × 1024 × 1024 bytes, matching the 25 MB named in the toast. Example: a 30 MB
                // file of 31457280 bytes is over the limit, shows the toast and is not uploaded.
                final long fileSizeThreshold = 26214400L;
                final long fileSizeInBytes = new File(videoPath).length();

                if (fileSizeInBytes > fileSizeThreshold) {
                    Toast.makeText(
                            activity.getApplicationContext(),
                            activity.getApplicationContext().getString(R.string.global_maximum_file_size_is_mb, 25),
                            Toast.LENGTH_LONG).show();
                } else {
                    FeedManager.getInstance().uploadVideo(activity.getApplicationContext(), videoName, videoPath);
                }
            } else if (data.getStringExtra("photo_path") != null && !"".equalsIgnoreCase(data.getStringExtra("photo_path"))) {
                final String photoPath = data.getStringExtra("photo_path");
                final String photoName = data.getStringExtra("file_name");
                FeedManager.getInstance().prepareAndUploadPhoto(activity.getApplicationContext(), photoName, photoPath);
            }
        }
    }

    private void refreshItem(int position, FragmentActivity activity) {
        // Skips the redraw when there are no items to show.
        if (!ViewUtils.isEmpty(mediaList)) {
            adapter.notifyItemChanged(position);
        }
    }

    private void reloadMedia() {
        mediaList = buildMediaList();
        adapter.setItems(mediaList);

        // buildMediaList gives null when the user is missing: then there is nothing to redraw.
        for (int i = 0; mediaList != null && i < mediaList.size(); ++i) {
            UserMedia userMedia = mediaList.get(i);
            if ((userMedia.getLocalPath() != null)
                    && !TextUtils.isEmpty(userMedia.getLocalPath())) {
                scheduleItemRefresh(i);
                break;
            }
        }
        updateEmptyView();
    }

    /**
     * Used after the user is reloaded: redraws the first cell and picks a default main item when
     * none is set.
     */
    private void resetMedia() {
        mediaList = buildMediaList();
        adapter.setItems(mediaList);

        scheduleItemRefresh(0);

        setDefaultMediaIfNeeded();

        updateEmptyView();
    }

    private final MediaGridAdapter.MediaGridListener selectionListener = new MediaGridAdapter.MediaGridListener() {

        @Override
        public void onItemLongClick(final int position) {
            // toggleSelectMode flips the mode, so a long press while already selecting leaves
            // select mode, then marks the pressed item.
            toggleSelectMode();
            adapter.setSelected(position, true);
        }

        @Override
        public void onItemClick(final int position) {
            // Redraws the pressed cell so the adapter can show its selection state; the media
            // opens only in normal mode.
            adapter.notifyItemChanged(position);
            if (adapter.getMode() == MediaGridAdapter.SelectionMode.NORMAL) {
                activity.showMedia(mediaList.get(position));
            }
        }

        @Override
        public void onDeleteClick(final int position) {
            confirmDeleteMedia(position);
        }

        @Override
        public void onAddClick(final int position) {
            onAddMediaClicked();
        }
    };

    /**
     * Matches on id rather than object equality and removes just the first match, so an object
     * with the same id as a list entry still removes it.
     */
    private void removeMediaById(List<? extends UserMedia> medias, int id) {
        int index = -1;
        for (int i = 0; i < medias.size(); ++i) {
            if (medias.get(i).getId() == id) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            medias.remove(index);
        }
    }

    private void showSourceDialog() {
        final BottomSheetFragment sourceDialogFrag = new BottomSheetFragment();
        sourceDialogFrag.setListener(sourceListener);
        requireActivity().getSupportFragmentManager().beginTransaction().add(sourceDialogFrag,sourceDialogFrag.getTag()).commit();
    }

    /**
     * Called from outside the grid with a media object; the remote delete and list edits run only
     * with a live activity and a user, but the grid is rebuilt either way.
     */
    public void removeMedia(UserMedia media) {
        User user = SessionManager.getInstance().getCurrentUser();

        boolean reloadRequired = false;
        if (getActivity() != null && !getActivity().isFinishing() && user != null) {
            deleteMediaRemote(media);
            if (media instanceof UserVideo) {
                reloadRequired = (media.getId() == user.getMainVideoId());
                removeMediaById(user.getVideos(), media.getId());
            } else if (media instanceof UserPhoto) {
                reloadRequired = (media.getId() == user.getMainPhotoId());
                removeMediaById(user.getPhotos(), media.getId());
            }

            FeedManager.getInstance().notifyRefresh();
        }
        mediaList = buildMediaList();
        adapter.setItems(mediaList);

        if (isMediaListEmpty()) {
            setSelectMode(false);
        }

        // reloadRequired can only become true inside the guarded block above, so user is non-null
        // here.
        if (reloadRequired) {
            user.setMainPhotoId(0);
            user.setMainVideoId(0);
            SessionManager.getInstance().saveUser(user);
            updateMainMedia(findApprovedMedia());
        }

        updateEmptyView();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mediaList is built before the adapter, which takes it as its first item list;
        // updateEmptyView already relies on the activity set in onAttach.
        binding = MyProfileMediasBinding.inflate(inflater, container, false);

        mediaList = buildMediaList();
        updateEmptyView();

        adapter = new MediaGridAdapter(mediaList, selectionListener);

        int spacing = getResources().getDimensionPixelSize(R.dimen.tw_profile_media_spacing);
        binding.mediaRecyclerView.addItemDecoration(new MediaGridSpacingDecoration(spacing));

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        binding.mediaRecyclerView.setLayoutManager(layoutManager);
        binding.mediaRecyclerView.setAdapter(adapter);

        binding.guidelinesButton.setOnClickListener(clickListener);
        binding.addButton.setOnClickListener(clickListener);
        binding.deleteButton.setOnClickListener(clickListener);

        if (!ViewUtils.isEmpty(mediaList)) {
            scheduleItemRefresh(0);
        }
        return binding.getRoot();
    }

    /**
     * Clicks within 300 ms of the last one are dropped, then the clicked view is matched by
     * identity against the binding's buttons.
     */
    private final View.OnClickListener clickListener = new DebouncedClickListener(300L) {

        private void showGuidelines(FragmentActivity actx) {
            // Only BaseActivity hosts open the guidelines, through their UI-thread action.
            if (actx instanceof BaseActivity) {
                ((BaseActivity) actx).runOnUiThreadAction(new BaseClickAction() {
                    @Override
                    public void execute() {
                        startActivity(new Intent(actx, MediasGuidelinesActivity.class));
                    }
                });
            }
        }

        @Override
        public void onDebouncedClick(final View v) {
            if (v == binding.guidelinesButton) {
                runWithActivity(this::showGuidelines);
            } else if (v == binding.addButton) {
                onAddMediaClicked();
            } else if (v == binding.deleteButton) {
                confirmDeleteSelected();
            }
        }
    };

    public boolean isMediaListEmpty() {
        return ViewUtils.isEmpty(mediaList);
    }

    public boolean isSelectMode() {
        // False before createContentView has made the adapter.
        return adapter != null && adapter.getMode() == MediaGridAdapter.SelectionMode.SELECT;
    }

    @Override
    public void onIntentReceived(Intent intent) {
        // Sends an intent built elsewhere through the gallery launcher so its result also reaches
        // onGalleryResult.
        galleryLauncher.launch(intent);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (MyProfileMediasActivity) context;
    }

    public void toggleSelectMode() {
        setSelectMode(adapter.getMode() != MediaGridAdapter.SelectionMode.SELECT);
    }

    /**
     * Takes the activity only to fit runWithActivity's callback shape.
     */
    private void reloadMediaAfterAdd(FragmentActivity actx) {
        reloadMedia();
    }

    private void resetMediaAfterUserReload(FragmentActivity actx) {
        resetMedia();
    }

    /**
     * If any permission is denied, offers to open the app settings; the other button does nothing.
     */
    private void handlePermissionResult(int[] grantResults, FragmentActivity actx) {
        boolean granted = PermissionHelper.allGranted(grantResults);
        if (!granted) {
            DialogUtils.showConfirm(actx, "",
                    getString(R.string.tw_recommend_user_allow_permissions),
                    this::openAppSettings, MyProfileMediasFragment::ignoreClick);
        }
    }


    private void openAppSettings(View v) {
        ViewUtils.openAppSettings(getActivity());
    }

    private static void ignoreClick(View v) {
        // Ignore click!
    }

    private void scheduleItemRefresh(int position) {
        runWithActivity(actx -> refreshItem(position, actx));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is handled here; others go to the superclass.
        if (requestCode == 1) {
            runWithActivity(actx -> handlePermissionResult(grantResults, actx));
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * ThreadMode.MAIN delivers these events on the main thread, where the adapter can be updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResetAfterAddMediaEvent event) {
        runWithActivity(this::reloadMediaAfterAdd);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserReloadedEvent event) {
        runWithActivity(this::resetMediaAfterUserReload);
    }

    /**
     * Runs from the confirm dialog's positive button and deletes through runWithActivity.
     */
    private void onDeleteMediaClick(int position, View v) {
        runWithActivity(actx -> deleteMediaAt(position, actx));
    }

    private void onDeleteSelectedClick(View v) {
        runWithActivity(this::deleteSelectedMedia);
    }
}
