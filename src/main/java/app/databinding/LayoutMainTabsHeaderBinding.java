/*
 * Binds the search container and search button of the main tabs header. It has no inflate method,
 * so it is only built around a view already in place, as FragmentMainTabsBinding does with its
 * header.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class LayoutMainTabsHeaderBinding extends ViewDataBinding {
    public final LinearLayout searchContainer;
    public final ImageView searchButton;

    public LayoutMainTabsHeaderBinding(View root) {
        super(root);
        searchContainer = root.findViewById(R.id.searchContainer);
        searchButton = root.findViewById(R.id.searchButton);
    }
}
