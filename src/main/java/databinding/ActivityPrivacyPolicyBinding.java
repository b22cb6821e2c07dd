/*
 * Resolves the toolbar and layoutWebContent FrameLayout of the privacy policy layout once, in the
 * constructor; the fields are final, so views added later are never picked up.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class ActivityPrivacyPolicyBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final FrameLayout layoutWebContent;

    public ActivityPrivacyPolicyBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        layoutWebContent = root.findViewById(R.id.layoutWebContent);
    }
}
