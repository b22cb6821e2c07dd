/*
 * Holds the views of fragment_meet_card: a swipe card view, an empty state with a filter button, a
 * loading bar, a profile overlay and a stub for the profile.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.innovate.SingaporeSocial.R;
import com.mindorks.placeholderview.SwipePlaceHolderView;

public class FragmentMeetCardBinding extends ViewDataBinding {
    public final SwipePlaceHolderView swipeView;
    public final LinearLayout layoutEmpty;
    public final Button btnFilter;
    public final ProgressBar progressLoading;
    public final View viewProfileOverlay;
    public final ViewStubProxy stubProfile;

    public FragmentMeetCardBinding(View root) {
        super(root);
        swipeView = root.findViewById(R.id.swipeView);
        layoutEmpty = root.findViewById(R.id.layoutEmpty);
        btnFilter = root.findViewById(R.id.btnFilter);
        progressLoading = root.findViewById(R.id.progressLoading);
        viewProfileOverlay = root.findViewById(R.id.viewProfileOverlay);
        // The profile stub is wrapped in ViewStubProxy, so the profile layout is not inflated
        // until the stub is inflated through the proxy.
        stubProfile = new ViewStubProxy(root.findViewById(R.id.stubProfile));
    }

    public static FragmentMeetCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_meet_card, parent, attachToParent);
    }
}
