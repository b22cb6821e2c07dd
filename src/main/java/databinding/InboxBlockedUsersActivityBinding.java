/*
 * Holds the blocked users screen's toolbar, as a nested LayoutToolbarBinding around the included
 * layoutToolbar view, and its layoutContent FrameLayout.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class InboxBlockedUsersActivityBinding extends ViewDataBinding {
    public final LayoutToolbarBinding layoutToolbar;
    public final FrameLayout layoutContent;

    public InboxBlockedUsersActivityBinding(View root) {
        super(root);
        // The nested binding looks only under the included view, so toolbar and tvTitle must sit
        // inside that include.
        layoutToolbar = new LayoutToolbarBinding(root.findViewById(R.id.layoutToolbar));
        layoutContent = root.findViewById(R.id.layoutContent);
    }
}
