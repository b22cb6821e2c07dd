/*
 * Keeps two TextViews of a layout root, found by id in the constructor. The view with id toolbar
 * is typed as a TextView here, not a Toolbar.
 */
package kc;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class BannedBinding extends ViewDataBinding {
    public final TextView toolbar;
    public final TextView codeOfConduct;

    public BannedBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        codeOfConduct = root.findViewById(R.id.codeOfConduct);
    }
}
