package widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.Label;

/** Makes the chip that shows one of a user's labels. */
public class LabelViewFactory {

    /** A label's name on a rounded chip; iconRes 0 means no icon, textColorRes is the text colour. */
    public static View create(Context context, Label label, int iconRes, int textColorRes) {
        TextView view = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.tw_feed_spacing);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setText(label.getName());
        view.setTextColor(ContextCompat.getColor(context, textColorRes));
        view.setBackgroundResource(R.drawable.tw_label_background);
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        return view;
    }
}
