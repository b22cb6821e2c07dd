/*
 * Holds the views of the media_preview layout. A photo view, a video thumbnail with the app's
 * CustomExoPlayerView and a pause icon show the media. A status block of icon, text and reason
 * sits below, with retake and delete buttons. Each view is found once by id in the constructor,
 * and a missing id leaves its field null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.views.scalableview.CustomExoPlayerView;

public class MediaPreviewBinding extends ViewDataBinding {
    public final ImageView photoView;
    public final ImageView videoThumbnail;
    public final CustomExoPlayerView videoView;
    public final ImageView pauseIcon;
    /**
     * The status layout groups the icon, the text and the reason, but each is also bound on its
     * own so it can be set separately.
     */
    public final LinearLayout statusLayout;
    public final ImageView statusIcon;
    public final TextView statusText;
    public final TextView statusReason;
    public final Button retakeButton;
    public final Button deleteButton;

    public MediaPreviewBinding(View root) {
        super(root);
        photoView = root.findViewById(R.id.photoView);
        videoThumbnail = root.findViewById(R.id.videoThumbnail);
        videoView = root.findViewById(R.id.videoView);
        pauseIcon = root.findViewById(R.id.pauseIcon);
        statusLayout = root.findViewById(R.id.statusLayout);
        statusIcon = root.findViewById(R.id.statusIcon);
        statusText = root.findViewById(R.id.statusText);
        statusReason = root.findViewById(R.id.statusReason);
        retakeButton = root.findViewById(R.id.retakeButton);
        deleteButton = root.findViewById(R.id.deleteButton);
    }

    public static MediaPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates media_preview through DataBindingUtil; attachToParent decides whether the view
        // joins parent.
        return DataBindingUtil.inflate(inflater, R.layout.media_preview, parent, attachToParent);
    }
}
