/*
 * Binds a media viewer layout that can show either a still photo or a video with its controls. The
 * constructor looks up each child view once by id under the given root, so callers reach the views
 * through final fields instead of searching the tree again.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.views.customviews.photoview.DragPhotoView;
import com.mingle.twine.views.scalableview.CustomExoPlayerView;

public class MediaViewerBinding extends ViewDataBinding {
    public final DragPhotoView photoView;
    public final FrameLayout videoContainer;
    public final CustomExoPlayerView videoView;
    public final ImageView btnPlay;
    public final ProgressBar progressBar;
    public final TextView tvProgress;
    public final ImageView btnClose;

    /**
     * Each lookup searches the whole tree under root; an id that the inflated layout lacks leaves
     * its field null rather than failing here.
     */
    public MediaViewerBinding(View root) {
        super(root);
        photoView = root.findViewById(R.id.photoView);
        videoContainer = root.findViewById(R.id.videoContainer);
        videoView = root.findViewById(R.id.videoView);
        btnPlay = root.findViewById(R.id.btnPlay);
        progressBar = root.findViewById(R.id.progressBar);
        tvProgress = root.findViewById(R.id.tvProgress);
        btnClose = root.findViewById(R.id.btnClose);
    }
}
