/*
 * Holds the OK and cancel buttons of the delete account dialog layout, looked up by the btn_ok and
 * btn_cancel ids.
 */
package databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class DialogDeleteAccountBinding extends ViewDataBinding {
    public final Button btnOk;
    public final Button btnCancel;

    public DialogDeleteAccountBinding(View root) {
        super(root);
        btnOk = root.findViewById(R.id.btn_ok);
        btnCancel = root.findViewById(R.id.btn_cancel);
    }
}
