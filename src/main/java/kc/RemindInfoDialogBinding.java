/*
 * Keeps the title, the check box, its label TextView and the OK button of a layout root, all
 * looked up by id in the constructor. The label is a separate TextView, not the check box's own
 * text.
 */
package kc;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class RemindInfoDialogBinding extends ViewDataBinding {
    public final TextView titleText;
    public final CheckBox checkBox;
    public final TextView checkBoxLabel;
    public final Button okButton;

    public RemindInfoDialogBinding(View root) {
        super(root);
        titleText = root.findViewById(R.id.titleText);
        checkBox = root.findViewById(R.id.checkBox);
        checkBoxLabel = root.findViewById(R.id.checkBoxLabel);
        okButton = root.findViewById(R.id.okButton);
    }
}
