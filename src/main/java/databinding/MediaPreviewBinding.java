/*
 * Holds the media preview dialog's views: message text, a photo, an audio player, a video
 * FrameLayout with its player view and thumbnail, a progress bar with progress text, and a close
 * image, all found by id at construction. It is a separate class from
 * app.databinding.MediaPreviewBinding, which DataBinderMapperImpl uses for the media_preview
 * layout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.views.audio.AudioPlayerView;
import com.mingle.twine.views.scalableview.CustomExoPlayerView;

public class MediaPreviewBinding extends ViewDataBinding {
    public final TextView tvMessage;
    public final ImageView ivPhoto;
    public final AudioPlayerView audioPlayerView;
    public final FrameLayout layoutVideo;
    public final CustomExoPlayerView videoView;
    public final ImageView ivVideoThumbnail;
    public final ProgressBar progressBar;
    public final TextView tvProgress;
    public final ImageView btnClose;

    public MediaPreviewBinding(View root) {
        super(root);
        tvMessage = root.findViewById(R.id.tvMessage);
        ivPhoto = root.findViewById(R.id.ivPhoto);
        audioPlayerView = root.findViewById(R.id.audioPlayerView);
        layoutVideo = root.findViewById(R.id.layoutVideo);
        videoView = root.findViewById(R.id.videoView);
        ivVideoThumbnail = root.findViewById(R.id.ivVideoThumbnail);
        progressBar = root.findViewById(R.id.progressBar);
        tvProgress = root.findViewById(R.id.tvProgress);
        btnClose = root.findViewById(R.id.btnClose);
    }

    /**
     * Inflates dialog_media_preview, not media_preview, so DataBinderMapperImpl returns this class
     * for it. With attachToParent false, the caller must add the root to its parent itself.
     */
    public static MediaPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_media_preview, parent, attachToParent);
    }
}
