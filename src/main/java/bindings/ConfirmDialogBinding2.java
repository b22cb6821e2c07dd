/*
 * Exposes the close button of confirm_dialog_fragment, inflated through DataBindingUtil.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class ConfirmDialogBinding2 extends ViewDataBinding {
    public final Button closeButton;

    public ConfirmDialogBinding2(View root) {
        super(root);
        closeButton = root.findViewById(R.id.closeButton);
    }

    public static ConfirmDialogBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.confirm_dialog_fragment, parent, attachToParent);
    }
}
