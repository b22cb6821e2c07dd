/*
 * Holds the views of the fragment_media_preview layout: a container, a thumbnail, the app's
 * CustomExoPlayerView, a play button and a progress text. Each is found once by id in the
 * constructor; an id the layout lacks leaves its field null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.views.scalableview.CustomExoPlayerView;

public class FragmentMediaPreviewBinding extends ViewDataBinding {
    public final FrameLayout previewContainer;
    /**
     * Thumbnail, video view and play button are separate views, so the fragment's own code decides
     * which are shown for a photo or a video.
     */
    public final ImageView thumbnailImage;
    public final CustomExoPlayerView videoView;
    public final ImageView playButton;
    public final TextView progressText;

    public FragmentMediaPreviewBinding(View root) {
        super(root);
        previewContainer = root.findViewById(R.id.previewContainer);
        thumbnailImage = root.findViewById(R.id.thumbnailImage);
        videoView = root.findViewById(R.id.videoView);
        playButton = root.findViewById(R.id.playButton);
        progressText = root.findViewById(R.id.progressText);
    }

    public static FragmentMediaPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates fragment_media_preview through DataBindingUtil; attachToParent decides whether
        // the view joins parent.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_media_preview, parent, attachToParent);
    }
}
