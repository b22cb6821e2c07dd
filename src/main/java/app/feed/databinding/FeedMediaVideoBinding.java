/*
 * Holds the four views of the feed video item, found by id from the given root, and inflates that
 * layout through DataBindingUtil.
 */
package app.feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.views.scalableview.CustomExoPlayerView;

public class FeedMediaVideoBinding extends ViewDataBinding {
    public final CustomExoPlayerView playerView;
    public final ImageView thumbnail;
    public final ImageView controlButton;
    public final TextView progressText;

    /**
     * A view the layout lacks leaves its field null; each lookup searches the whole root.
     */
    public FeedMediaVideoBinding(View root) {
        super(root);
        playerView = root.findViewById(R.id.playerView);
        thumbnail = root.findViewById(R.id.thumbnail);
        controlButton = root.findViewById(R.id.controlButton);
        progressText = root.findViewById(R.id.progressText);
    }

    public static FeedMediaVideoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true the item is added to parent at once.
        return DataBindingUtil.inflate(inflater, R.layout.feed_media_video, parent, attachToParent);
    }
}
