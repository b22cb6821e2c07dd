/*
 * Holds the close button and info text of user_info_dialog, each found by id in the root.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class UserInfoDialogBinding extends ViewDataBinding {
    public final ImageView closeButton;
    public final TextView infoText;

    public UserInfoDialogBinding(View root) {
        super(root);
        closeButton = root.findViewById(R.id.closeButton);
        infoText = root.findViewById(R.id.infoText);
    }

    /**
     * Inflates R.layout.user_info_dialog through DataBindingUtil, attaching it to parent only when
     * asked.
     */
    public static UserInfoDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.user_info_dialog, parent, attachToParent);
    }
}
