/*
 * Inflates whichever of the two layouts is passed and looks up each shared id once, so callers
 * reach the banner, list, empty state, unlock panel and their buttons through final fields. The
 * fields are set only in the constructor. A view missing from the inflated layout leaves its field
 * null.
 */
package app.layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.innovate.SingaporeSocial.R;

/** Binds fragment_my_fans and fragment_my_fans_auto_play, which share their ids. */
public class MyFansBinding {
    public final View root;
    public final LinearLayout powerAccountBanner;
    public final TextView powerAccountDescription;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final RecyclerView feedList;
    public final LinearLayout emptyView;
    public final Button myMediaButton;
    public final LinearLayout unlockPanel;
    public final ImageView closePanelButton;
    public final LinearLayout spendRulesContainer;
    public final Button getCoinsButton;
    public final Button powerAccountButton;

    public MyFansBinding(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true this is the parent, not the new layout, so the lookups search
        // the whole parent.
        root = inflater.inflate(layoutId, parent, attachToParent);
        powerAccountBanner = root.findViewById(R.id.powerAccountBanner);
        powerAccountDescription = root.findViewById(R.id.powerAccountDescription);
        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        feedList = root.findViewById(R.id.feedList);
        emptyView = root.findViewById(R.id.emptyView);
        myMediaButton = root.findViewById(R.id.myMediaButton);
        unlockPanel = root.findViewById(R.id.unlockPanel);
        closePanelButton = root.findViewById(R.id.closePanelButton);
        spendRulesContainer = root.findViewById(R.id.spendRulesContainer);
        getCoinsButton = root.findViewById(R.id.getCoinsButton);
        powerAccountButton = root.findViewById(R.id.powerAccountButton);
    }
}
