/*
 * Binds the notification settings screen: a toolbar over a frame into which the screen's content
 * is placed.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class PushNotificationConfigBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final FrameLayout container;

    public PushNotificationConfigBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        container = root.findViewById(R.id.container);
    }
}
