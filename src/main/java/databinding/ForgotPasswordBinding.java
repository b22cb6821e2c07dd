/*
 * Holds only the container FrameLayout of the forgot password layout, found by id.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class ForgotPasswordBinding extends ViewDataBinding {
    public final FrameLayout container;

    public ForgotPasswordBinding(View root) {
        super(root);
        container = root.findViewById(R.id.container);
    }
}
