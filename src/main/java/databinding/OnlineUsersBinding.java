/*
 * Binds the online users layout: a nested header binding, a filter button, a pull-to-refresh
 * container, a stub for lazily inflated content and an empty-state text. The static inflate builds
 * the layout through DataBindingUtil rather than through this constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.innovate.SingaporeSocial.R;

public class OnlineUsersBinding extends ViewDataBinding {
    public final LayoutOnlineHeaderBinding header;
    public final Button filterButton;
    public final SwipeRefreshLayout swipeRefresh;
    public final ViewStubProxy onlineStub;
    public final TextView emptyView;

    public OnlineUsersBinding(View root) {
        super(root);
        // The included header gets its own binding built around its root view, so its children are
        // reached through header rather than through fields here.
        header = new LayoutOnlineHeaderBinding(root.findViewById(R.id.header));
        filterButton = root.findViewById(R.id.filterButton);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        // The stub is wrapped in a ViewStubProxy so the caller can inflate its layout later and
        // reach the inflated view through the proxy.
        onlineStub = new ViewStubProxy(root.findViewById(R.id.onlineStub));
        emptyView = root.findViewById(R.id.emptyView);
    }

    /**
     * With attachToParent false, parent only supplies layout parameters and the returned root is
     * not added to it.
     */
    public static OnlineUsersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.online_users, parent, attachToParent);
    }
}
