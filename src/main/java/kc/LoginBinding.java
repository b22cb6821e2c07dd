/*
 * Keeps the container FrameLayout of a layout root, looked up by id once when the binding is
 * constructed.
 */
package kc;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class LoginBinding extends ViewDataBinding {
    public final FrameLayout container;

    public LoginBinding(View root) {
        super(root);
        container = root.findViewById(R.id.container);
    }
}
