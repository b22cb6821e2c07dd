/*
 * Binds one coin package row: the coin image, the coin count, a bonus group with its text, the
 * promotion text and the price, all found by id at construction.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.SingaporeSocial.R;

public class CoinPackageItemBinding extends ViewDataBinding {
    public final ImageView ivCoin;
    public final TextView tvCoins;
    public final LinearLayout layoutBonus;
    public final TextView tvBonus;
    public final TextView tvPromotion;
    public final TextView tvPrice;

    public CoinPackageItemBinding(View root) {
        super(root);
        ivCoin = root.findViewById(R.id.ivCoin);
        tvCoins = root.findViewById(R.id.tvCoins);
        layoutBonus = root.findViewById(R.id.layoutBonus);
        tvBonus = root.findViewById(R.id.tvBonus);
        tvPromotion = root.findViewById(R.id.tvPromotion);
        tvPrice = root.findViewById(R.id.tvPrice);
    }

    /**
     * Inflates coin_package_item through DataBindingUtil, which maps that layout to this class.
     * With attachToParent false, the row is not added to parent, which then only supplies layout
     * parameters, so the caller must add the row to parent itself.
     */
    public static CoinPackageItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.coin_package_item, parent, attachToParent);
    }
}
