/*
 * Keeps the upload progress bar and the bottom navigation view found under the given root. The
 * main activity binding builds this on its bottomBar view.
 */
package kc;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.innovate.SingaporeSocial.R;

public class LayoutBottomBarBinding extends ViewDataBinding {
    public final ProgressBar uploadProgress;
    public final BottomNavigationViewEx bottomNavigation;

    public LayoutBottomBarBinding(View root) {
        super(root);
        uploadProgress = root.findViewById(R.id.uploadProgress);
        bottomNavigation = root.findViewById(R.id.bottomNavigation);
    }
}
