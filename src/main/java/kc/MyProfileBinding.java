/*
 * Keeps the toolbar and container frame found by id under the given root; each lookup runs once,
 * in the constructor.
 */
package kc;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class MyProfileBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final FrameLayout container;

    public MyProfileBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        container = root.findViewById(R.id.container);
    }
}
