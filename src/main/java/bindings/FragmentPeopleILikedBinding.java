/*
 * Inflates either people-I-liked layout and looks up its refresh wrapper, list, empty view and
 * meet button by id.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.innovate.SingaporeSocial.R;

/** Binds fragment_people_i_liked and fragment_people_i_liked_auto_play, which share their ids. */
public class FragmentPeopleILikedBinding {
    public final View root;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;
    public final LinearLayout emptyView;
    public final Button meetButton;

    public FragmentPeopleILikedBinding(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true and parent is non-null, the parent is returned as root;
        // lookups then search the parent's subtree.
        root = inflater.inflate(layoutId, parent, attachToParent);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        recyclerView = root.findViewById(R.id.recyclerView);
        emptyView = root.findViewById(R.id.emptyView);
        meetButton = root.findViewById(R.id.meetButton);
    }
}
