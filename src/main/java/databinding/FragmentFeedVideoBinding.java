/*
 * Gathers the views of the video feed fragment layout into final fields, each found once by id
 * when the binding is constructed. The included locked-videos section gets its own
 * LayoutVideosLockedBinding, built around the view with id lockedLayout, so its unlock button is
 * reached as lockedLayout.btnUnlock. setViewModel only stores the FeedVideoViewModel, and no code
 * in this class reads it. inflate goes through DataBindingUtil, which resolves fragment_feed_video
 * to this class through DataBinderMapperImpl.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.innovate.SingaporeSocial.R;

import viewmodel.FeedVideoViewModel;

public class FragmentFeedVideoBinding extends ViewDataBinding {
    public final ImageView overlayBackground;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final FrameLayout layoutVideos;
    public final ViewPager2 viewpager;
    public final LinearLayout layoutEmpty;
    public final Button btnUpload;
    public final ProgressBar progressBar;
    public final ImageView btnCoins;
    public final ImageView btnMore;
    public final ImageView imageViewProfile;
    public final FloatingActionButton fabLike;
    public final FloatingActionButton fabHi;
    public final FloatingActionButton fabMessage;
    public final FloatingActionButton fabUpload;
    public final TextView tvNameAge;
    public final ImageView ivVerified;
    public final TextView tvUploadTutorial;
    public final ImageView sayHiIndicator;
    public final LottieAnimationView heartAnimation;
    /**
     * A nested binding, not a view; its own fields hold the container and the unlock button.
     */
    public final LayoutVideosLockedBinding lockedLayout;
    /**
     * Null until setViewModel is called; protected, so it is visible to subclasses and to this
     * package.
     */
    protected FeedVideoViewModel mViewModel;

    public FragmentFeedVideoBinding(View root) {
        super(root);
        overlayBackground = root.findViewById(R.id.overlayBackground);
        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        layoutVideos = root.findViewById(R.id.layoutVideos);
        viewpager = root.findViewById(R.id.viewpager);
        layoutEmpty = root.findViewById(R.id.layoutEmpty);
        btnUpload = root.findViewById(R.id.btnUpload);
        progressBar = root.findViewById(R.id.progressBar);
        btnCoins = root.findViewById(R.id.btnCoins);
        btnMore = root.findViewById(R.id.btnMore);
        imageViewProfile = root.findViewById(R.id.imageViewProfile);
        fabLike = root.findViewById(R.id.fabLike);
        fabHi = root.findViewById(R.id.fabHi);
        fabMessage = root.findViewById(R.id.fabMessage);
        fabUpload = root.findViewById(R.id.fabUpload);
        tvNameAge = root.findViewById(R.id.tvNameAge);
        ivVerified = root.findViewById(R.id.ivVerified);
        tvUploadTutorial = root.findViewById(R.id.tvUploadTutorial);
        sayHiIndicator = root.findViewById(R.id.sayHiIndicator);
        heartAnimation = root.findViewById(R.id.heartAnimation);
        // The nested binding searches only inside the view found for lockedLayout, so
        // lockedContainer and btnUnlock must lie within that included layout and not elsewhere in
        // root.
        lockedLayout = new LayoutVideosLockedBinding(root.findViewById(R.id.lockedLayout));
    }

    /**
     * Plain assignment: nothing here refreshes the views, so setting the model does not by itself
     * change what is displayed.
     */
    public void setViewModel(FeedVideoViewModel viewModel) {
        mViewModel = viewModel;
    }

    /**
     * With attachToParent false, the fragment root is not added to parent; parent then only
     * supplies layout parameters.
     */
    public static FragmentFeedVideoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_feed_video, parent, attachToParent);
    }
}
