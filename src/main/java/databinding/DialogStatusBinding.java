/*
 * Holds the status dialog's background LinearLayout, its status text and its action button, found
 * by id when the binding is built.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class DialogStatusBinding extends ViewDataBinding {
    public final LinearLayout layoutBackground;
    public final TextView tvStatus;
    public final Button btnAction;

    public DialogStatusBinding(View root) {
        super(root);
        layoutBackground = root.findViewById(R.id.layoutBackground);
        tvStatus = root.findViewById(R.id.tvStatus);
        btnAction = root.findViewById(R.id.btnAction);
    }

    /**
     * Inflates dialog_status through DataBindingUtil, which returns this binding type for that
     * layout. With attachToParent true, the root is also added to parent at once.
     */
    public static DialogStatusBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_status, parent, attachToParent);
    }
}
