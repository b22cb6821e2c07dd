/*
 * Keeps the close and confirm buttons of the confirm_dialog layout, found by id once in the
 * constructor. The static inflate hands inflation of that layout to DataBindingUtil, which returns
 * its binding.
 */
package kc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class ConfirmDialogBinding extends ViewDataBinding {
    public final ImageView closeButton;
    public final Button confirmButton;

    public ConfirmDialogBinding(View root) {
        super(root);
        closeButton = root.findViewById(R.id.closeButton);
        confirmButton = root.findViewById(R.id.confirmButton);
    }

    public static ConfirmDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent works as in LayoutInflater: when true, the inflated root is added to
        // parent.
        return DataBindingUtil.inflate(inflater, R.layout.confirm_dialog, parent, attachToParent);
    }
}
