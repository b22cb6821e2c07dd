/*
 * Holds the views of the fragment_main_tabs layout: a header, an animated tab indicator, a
 * viewed-me badge and the pager of tabs. Views are found by id once in the constructor, and any id
 * the layout lacks leaves its field null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.innovate.SingaporeSocial.R;
import com.mingle.global.widgets.AnimatedTabBarIndicator;

public class FragmentMainTabsBinding extends ViewDataBinding {
    public final LayoutMainTabsHeaderBinding header;
    public final AnimatedTabBarIndicator tabIndicator;
    public final TextView viewedMeBadge;
    public final ViewPager2 viewPager;

    public FragmentMainTabsBinding(View root) {
        super(root);
        // The header view is wrapped in its own binding, which finds the search views inside it.
        // If the header id is missing, that constructor receives null.
        header = new LayoutMainTabsHeaderBinding(root.findViewById(R.id.header));
        tabIndicator = root.findViewById(R.id.tabIndicator);
        viewedMeBadge = root.findViewById(R.id.viewedMeBadge);
        viewPager = root.findViewById(R.id.viewPager);
    }

    public static FragmentMainTabsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates fragment_main_tabs through DataBindingUtil; attachToParent decides whether the
        // view joins parent.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_main_tabs, parent, attachToParent);
    }
}
