/*
 * Binds the fans screen layout: the toolbar, back button, coin button with its count, and the
 * content frame. setViewModel stores the model and, for a FeedViewModel, keeps the coin text in
 * step with its credits.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;

import com.innovate.SingaporeSocial.R;

import app.viewmodel.FeedViewModel;

public class MyFansActivityBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final ImageView btnBack;
    public final LinearLayout btnGetCoins;
    public final TextView tvCoins;
    public final FrameLayout layoutContent;
    protected ViewModel mViewModel;

    public MyFansActivityBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        btnBack = root.findViewById(R.id.btnBack);
        btnGetCoins = root.findViewById(R.id.btnGetCoins);
        tvCoins = root.findViewById(R.id.tvCoins);
        layoutContent = root.findViewById(R.id.layoutContent);
    }

    /**
     * Only a FeedViewModel is wired, and only if a lifecycle owner is already set, so call
     * setLifecycleOwner first; otherwise the model is stored but tvCoins never updates. Each call
     * adds another observer, since the method reference is a new instance every time.
     */
    public void setViewModel(ViewModel viewModel) {
        mViewModel = viewModel;
        if (viewModel instanceof FeedViewModel && getLifecycleOwner() != null) {
            ((FeedViewModel) viewModel).getCredits().observe(getLifecycleOwner(), tvCoins::setText);
        }
    }
}
