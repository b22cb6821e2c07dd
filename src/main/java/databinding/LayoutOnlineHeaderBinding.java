/*
 * Holds the online header's banner LinearLayout and its action button, looked up by id;
 * DataBinderMapperImpl has no case that creates this class.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class LayoutOnlineHeaderBinding extends ViewDataBinding {
    public final LinearLayout onlineBanner;
    public final Button headerAction;

    public LayoutOnlineHeaderBinding(View root) {
        super(root);
        onlineBanner = root.findViewById(R.id.onlineBanner);
        headerAction = root.findViewById(R.id.headerAction);
    }
}
