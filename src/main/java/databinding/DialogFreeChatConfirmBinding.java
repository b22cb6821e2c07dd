/*
 * Holds the views of the free chat confirm dialog: a close image, title and message text, and
 * confirm, cancel and OK buttons, each found once by id.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class DialogFreeChatConfirmBinding extends ViewDataBinding {
    /**
     * Typed as ImageView, unlike the three Buttons below, so only View methods such as
     * setOnClickListener apply to it.
     */
    public final ImageView btnClose;
    public final TextView tvTitle;
    public final TextView tvMessage;
    public final Button btnConfirm;
    public final Button btnCancel;
    public final Button btnOk;

    public DialogFreeChatConfirmBinding(View root) {
        super(root);
        btnClose = root.findViewById(R.id.btnClose);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvMessage = root.findViewById(R.id.tvMessage);
        btnConfirm = root.findViewById(R.id.btnConfirm);
        btnCancel = root.findViewById(R.id.btnCancel);
        btnOk = root.findViewById(R.id.btnOk);
    }
}
