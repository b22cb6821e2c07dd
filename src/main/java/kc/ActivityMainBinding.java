/*
 * Holds direct references to the main activity layout's views, each found by id once in the
 * constructor from the given root. The bottom bar is wrapped in its own binding, built on the view
 * with id bottomBar. Its progress bar and navigation view are reached through that nested object.
 */
package kc;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.innovate.SingaporeSocial.R;

public class ActivityMainBinding extends ViewDataBinding {
    public final AppBarLayout appBarLayout;
    public final Toolbar toolbar;
    public final TextView toolbarTitle;
    public final TextView myFansTitle;
    public final LinearLayout layoutCoins;
    public final TextView tvCredits;
    public final FrameLayout layoutContent;
    public final LayoutBottomBarBinding bottomBar;

    public ActivityMainBinding(View root) {
        super(root);
        appBarLayout = root.findViewById(R.id.appBarLayout);
        toolbar = root.findViewById(R.id.toolbar);
        toolbarTitle = root.findViewById(R.id.toolbarTitle);
        myFansTitle = root.findViewById(R.id.myFansTitle);
        layoutCoins = root.findViewById(R.id.layoutCoins);
        tvCredits = root.findViewById(R.id.tvCredits);
        layoutContent = root.findViewById(R.id.layoutContent);
        // The nested binding searches only inside the bottomBar view, so its ids are found only if
        // they sit under that view.
        bottomBar = new LayoutBottomBarBinding(root.findViewById(R.id.bottomBar));
    }
}
