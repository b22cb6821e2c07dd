/*
 * Holds the locked-videos container and unlock button. FragmentFeedVideoBinding creates one around
 * its lockedLayout view, so these ids are searched only within that view.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class LayoutVideosLockedBinding extends ViewDataBinding {
    public final LinearLayout lockedContainer;
    public final Button btnUnlock;

    public LayoutVideosLockedBinding(View root) {
        super(root);
        lockedContainer = root.findViewById(R.id.lockedContainer);
        btnUnlock = root.findViewById(R.id.btnUnlock);
    }
}
