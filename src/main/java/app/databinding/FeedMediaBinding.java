/*
 * Holds the views of the feed_media layout: a ViewPager2 for the user's media, a text page
 * indicator and a profile button. Each is found by id once in the constructor, and any id the
 * layout lacks leaves its field null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.innovate.SingaporeSocial.R;

public class FeedMediaBinding extends ViewDataBinding {
    /**
     * The pager needs an adapter set by the caller; the binding only finds the view.
     */
    public final ViewPager2 mediaPager;
    public final TextView pageIndicator;
    public final ImageView profileButton;

    public FeedMediaBinding(View root) {
        super(root);
        mediaPager = root.findViewById(R.id.mediaPager);
        pageIndicator = root.findViewById(R.id.pageIndicator);
        profileButton = root.findViewById(R.id.profileButton);
    }

    public static FeedMediaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates feed_media through DataBindingUtil; attachToParent decides whether the view
        // joins parent.
        return DataBindingUtil.inflate(inflater, R.layout.feed_media, parent, attachToParent);
    }
}
