/*
 * Keeps the message TextView of the fragment_reward layout, found by id once in the constructor.
 * The static inflate has DataBindingUtil inflate that layout and return its binding.
 */
package kc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class FragmentRewardBinding extends ViewDataBinding {
    public final TextView tvMessage;

    public FragmentRewardBinding(View root) {
        super(root);
        tvMessage = root.findViewById(R.id.tvMessage);
    }

    public static FragmentRewardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, the inflated root is added to parent, as with
        // LayoutInflater.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_reward, parent, attachToParent);
    }
}
