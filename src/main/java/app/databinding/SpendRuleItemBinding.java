/*
 * Holds the views of one spend_rule_item row: a duration text and a price layout holding a price
 * text and a discount price text. Each is found once by id in the constructor, and a missing id
 * leaves its field null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class SpendRuleItemBinding extends ViewDataBinding {
    public final TextView durationText;
    public final LinearLayout priceLayout;
    public final TextView priceText;
    /**
     * The discount price has its own text view, so it can be shown or hidden apart from the normal
     * price.
     */
    public final TextView discountPriceText;

    public SpendRuleItemBinding(View root) {
        super(root);
        durationText = root.findViewById(R.id.durationText);
        priceLayout = root.findViewById(R.id.priceLayout);
        priceText = root.findViewById(R.id.priceText);
        discountPriceText = root.findViewById(R.id.discountPriceText);
    }

    public static SpendRuleItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates spend_rule_item through DataBindingUtil; attachToParent decides whether the
        // view joins parent.
        return DataBindingUtil.inflate(inflater, R.layout.spend_rule_item, parent, attachToParent);
    }
}
