/*
 * Holds the toolbar and layoutContent FrameLayout of the tutorial layout, found by id in the
 * constructor; an id absent from the inflated view leaves its field null.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class ActivityTutorialBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final FrameLayout layoutContent;

    public ActivityTutorialBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        layoutContent = root.findViewById(R.id.layoutContent);
    }
}
