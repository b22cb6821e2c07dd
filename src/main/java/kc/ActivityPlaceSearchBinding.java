/*
 * Wraps a layout root and keeps its container FrameLayout, found by id once in the constructor;
 * the field is null if the layout lacks that id.
 */
package kc;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class ActivityPlaceSearchBinding extends ViewDataBinding {
    public final FrameLayout container;

    public ActivityPlaceSearchBinding(View root) {
        super(root);
        container = root.findViewById(R.id.container);
    }
}
