/*
 * Puts the own-media grid, a MyProfileMediasFragment, into a FrameLayout with the container id,
 * over a centred empty-state text. showMedia swaps the grid for a MediaPreviewFragment on the back
 * stack and remembers the item in shownMedia; deleteMedia and retakeMedia pop back to the grid,
 * find it by its tag and act on it. reloadProfile fetches the user again, saves it in
 * SessionManager and posts UserReloadedEvent. Back first leaves the grid's select mode before it
 * leaves the screen.
 */
package com.mingle.twine.activities.myprofile;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserMedia;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.eventbus.UserReloadedEvent;
import com.mingle.twine.models.requests.Base;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.EventBus;

import app.home.BaseAdFragment;
import app.media.MediaPreviewFragment;
import app.media.MyProfileMediasFragment;
import app.user.ApiClient;
import app.util.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import session.SessionManager;

/** The own photos and videos: the grid, and one item's preview in its place. */
public class MyProfileMediasActivity extends BaseActivity {
    /**
     * The tag grid() looks the grid up by; it is still found while the preview has replaced it,
     * because the back stack keeps the grid fragment in the manager.
     */
    private static final String GRID_TAG = "MyProfileMediasFragment";
    private TextView emptyText;
    /**
     * The item last passed to showMedia; deleteMedia removes this one from the grid, so showMedia
     * must have run first.
     */
    private UserMedia shownMedia;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.container);
        emptyText = new TextView(this);
        emptyText.setText(R.string.tw_my_medias_empty);
        // Added before the fragment's view joins the same FrameLayout, so the grid's view lies
        // over it; setHasMedia hides it when there is media.
        root.addView(emptyText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        setTitle(R.string.tw_my_medias_title);
        // On recreation the fragment manager restores the grid itself; adding it again would put
        // two grids in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new MyProfileMediasFragment(), GRID_TAG).commit();
        }
    }

    private MyProfileMediasFragment grid() {
        return (MyProfileMediasFragment) getSupportFragmentManager().findFragmentByTag(GRID_TAG);
    }

    public void showMedia(UserMedia media) {
        shownMedia = media;
        Bundle args = new Bundle();
        // A UserVideo goes in under the "video" keys; anything else is cast to UserPhoto and goes
        // in under the "photo" keys, with the URL taken from the matching model helper.
        if (media instanceof UserVideo) {
            args.putSerializable("video", media);
            args.putString("video_url", UserVideo.getVideoUrl((UserVideo) media));
        } else {
            args.putSerializable("photo", media);
            args.putString("photo_url", UserPhoto.getPhotoUrl((UserPhoto) media));
        }
        MediaPreviewFragment preview = new MediaPreviewFragment();
        preview.setArguments(args);
        // replace plus addToBackStack lets Back, or the pops in deleteMedia and retakeMedia, bring
        // the grid back in place of the preview.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, preview).addToBackStack(null).commit();
    }

    /** Back to the grid, which deletes the previewed item. */
    public void deleteMedia() {
        // The pop runs at once rather than queued, so the grid is back in the container before
        // removeMedia is called on it.
        getSupportFragmentManager().popBackStackImmediate();
        grid().removeMedia(shownMedia);
    }

    /** Back to the grid, and the camera for a new take. */
    public void retakeMedia() {
        getSupportFragmentManager().popBackStackImmediate();
        // Passes false as autoDelete, the flag openCameraDefault receives from BaseActivity.
        openCamera(grid(), false);
    }

    public void openCamera(BaseAdFragment fragment, boolean autoDelete) {
        openCameraDefault(fragment, autoDelete);
    }

    public void onSelectModeChanged(boolean selectMode) {
        setTitle(selectMode ? R.string.tw_my_medias_select : R.string.tw_my_medias_title);
    }

    public void setHasMedia(boolean hasMedia) {
        emptyText.setVisibility(hasMedia ? View.GONE : View.VISIBLE);
    }

    /** Fetches the user again; the grid redraws on the UserReloadedEvent. */
    public void reloadProfile() {
        User user = SessionManager.getInstance().getCurrentUser();
        // With no signed-in user there is no id to fetch, so nothing happens.
        if (user == null) {
            return;
        }
        // AutoDispose disposes the request on ON_DESTROY, so neither handler runs after the
        // activity is gone; errors are shown through ViewUtils.showError.
        ApiClient.getInstance().fetchUser(user.getId(), new Base(this).getParams())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onUserReloaded, e -> ViewUtils.showError(this, e));
    }

    private void onUserReloaded(User user) {
        // The user is saved before the event is posted, so subscribers that read SessionManager on
        // UserReloadedEvent already see the new user.
        SessionManager.getInstance().saveUser(user);
        EventBus.getDefault().post(new UserReloadedEvent());
    }

    @Override
    public void onBackPressed() {
        MyProfileMediasFragment grid = grid();
        // isVisible is false while the preview covers the grid, so Back then pops the preview
        // instead of toggling select mode.
        if (grid != null && grid.isVisible() && grid.isSelectMode()) {
            grid.toggleSelectMode();
        } else {
            super.onBackPressed();
        }
    }
}
