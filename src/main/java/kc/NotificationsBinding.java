/*
 * Keeps the toolbar, action button image and content frame of a layout root, each found by id once
 * in the constructor. A field stays null when its id is absent from the layout.
 */
package kc;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class NotificationsBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final ImageView actionButton;
    public final FrameLayout layoutContent;

    public NotificationsBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        actionButton = root.findViewById(R.id.actionButton);
        layoutContent = root.findViewById(R.id.layoutContent);
    }
}
