/*
 * Holds the views of one feed_media_item page: an image, the app's CustomExoPlayerView for video
 * and a progress text. They are found by id in the constructor, and a missing id leaves its field
 * null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.views.scalableview.CustomExoPlayerView;

public class FeedMediaItemBinding extends ViewDataBinding {
    public final ImageView mediaImage;
    /**
     * Image and video are separate views, so the code that fills the item picks which one to use.
     */
    public final CustomExoPlayerView videoView;
    public final TextView progressText;

    public FeedMediaItemBinding(View root) {
        super(root);
        mediaImage = root.findViewById(R.id.mediaImage);
        videoView = root.findViewById(R.id.videoView);
        progressText = root.findViewById(R.id.progressText);
    }

    public static FeedMediaItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates feed_media_item through DataBindingUtil; attachToParent decides whether the
        // view joins parent.
        return DataBindingUtil.inflate(inflater, R.layout.feed_media_item, parent, attachToParent);
    }
}
