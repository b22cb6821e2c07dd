/*
 * Holds a toolbar and its title TextView. InboxBlockedUsersActivityBinding builds one around its
 * included layoutToolbar view, rather than getting it through DataBinderMapperImpl.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class LayoutToolbarBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final TextView tvTitle;

    public LayoutToolbarBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        tvTitle = root.findViewById(R.id.tvTitle);
    }
}
