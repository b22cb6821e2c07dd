/*
 * Holds the confirm and cancel buttons of the confirm_sheet layout. Both are found once by id in
 * the constructor, so callers can attach click handlers directly; a missing id leaves its field
 * null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class ConfirmSheetBinding extends ViewDataBinding {
    public final Button confirmButton;
    public final Button cancelButton;

    public ConfirmSheetBinding(View root) {
        super(root);
        confirmButton = root.findViewById(R.id.confirmButton);
        cancelButton = root.findViewById(R.id.cancelButton);
    }

    public static ConfirmSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates confirm_sheet through DataBindingUtil. attachToParent decides whether the new
        // view is added to parent.
        return DataBindingUtil.inflate(inflater, R.layout.confirm_sheet, parent, attachToParent);
    }
}
