/*
 * Holds the verification info section's code of conduct group, info text and verify button, each
 * found once by id; DataBinderMapperImpl has no case that creates it.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class LayoutVerificationInfoBinding extends ViewDataBinding {
    public final LinearLayout codeOfConductGroup;
    public final TextView infoText;
    public final Button verifyButton;

    public LayoutVerificationInfoBinding(View root) {
        super(root);
        codeOfConductGroup = root.findViewById(R.id.codeOfConductGroup);
        infoText = root.findViewById(R.id.infoText);
        verifyButton = root.findViewById(R.id.verifyButton);
    }
}
