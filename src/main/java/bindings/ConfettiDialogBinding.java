/*
 * Holds the views of the confetti_dialog layout: a container, five colored views and a close
 * button, each found by id in the root.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class ConfettiDialogBinding extends ViewDataBinding {
    public final FrameLayout confettiContainer;
    public final View violetView;
    public final View greenView;
    public final View whiteView;
    public final View redView;
    public final View yellowView;
    public final ImageView closeButton;

    public ConfettiDialogBinding(View root) {
        super(root);
        confettiContainer = root.findViewById(R.id.confettiContainer);
        violetView = root.findViewById(R.id.violetView);
        greenView = root.findViewById(R.id.greenView);
        whiteView = root.findViewById(R.id.whiteView);
        redView = root.findViewById(R.id.redView);
        yellowView = root.findViewById(R.id.yellowView);
        closeButton = root.findViewById(R.id.closeButton);
    }

    public static ConfettiDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation goes through DataBindingUtil for R.layout.confetti_dialog, honoring
        // attachToParent.
        return DataBindingUtil.inflate(inflater, R.layout.confetti_dialog, parent, attachToParent);
    }
}
