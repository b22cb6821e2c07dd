/*
 * Binds the photo verification screen: toolbar, title, a nested verification info binding, the
 * upload area and two frames for the content and the result.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class VerifyPhotoBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final TextView titleText;
    public final LayoutVerificationInfoBinding verificationInfo;
    public final LinearLayout uploadContainer;
    public final FrameLayout layoutContent;
    public final FrameLayout resultContainer;

    public VerifyPhotoBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        titleText = root.findViewById(R.id.titleText);
        // The included info block gets its own binding over its root view, so its children are
        // reached through verificationInfo.
        verificationInfo = new LayoutVerificationInfoBinding(root.findViewById(R.id.verificationInfo));
        uploadContainer = root.findViewById(R.id.uploadContainer);
        layoutContent = root.findViewById(R.id.layoutContent);
        resultContainer = root.findViewById(R.id.resultContainer);
    }
}
