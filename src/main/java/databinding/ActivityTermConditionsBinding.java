/*
 * Resolves the toolbar, the versionText TextView and the layoutWebContent FrameLayout of the terms
 * layout, once each in the constructor. The TextView is the one field that the code of conduct and
 * privacy policy bindings do not have.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class ActivityTermConditionsBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final TextView versionText;
    public final FrameLayout layoutWebContent;

    public ActivityTermConditionsBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        versionText = root.findViewById(R.id.versionText);
        layoutWebContent = root.findViewById(R.id.layoutWebContent);
    }
}
