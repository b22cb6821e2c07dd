/*
 * Holds the close, filter and cancel buttons of power_filter_dialog, inflated through
 * DataBindingUtil.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class PowerFilterDialogBinding extends ViewDataBinding {
    public final ImageView closeButton;
    public final Button filterButton;
    public final Button cancelButton;

    /**
     * The close control is an ImageView, while filter and cancel are Buttons.
     */
    public PowerFilterDialogBinding(View root) {
        super(root);
        closeButton = root.findViewById(R.id.closeButton);
        filterButton = root.findViewById(R.id.filterButton);
        cancelButton = root.findViewById(R.id.cancelButton);
    }

    public static PowerFilterDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.power_filter_dialog, parent, attachToParent);
    }
}
