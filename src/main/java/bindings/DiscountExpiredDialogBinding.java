/*
 * Holds the close button found by id in an already inflated root.
 */
package bindings;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class DiscountExpiredDialogBinding extends ViewDataBinding {
    public final Button closeButton;

    public DiscountExpiredDialogBinding(View root) {
        super(root);
        closeButton = root.findViewById(R.id.closeButton);
    }
}
