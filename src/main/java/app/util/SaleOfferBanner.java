package app.util;

import android.content.Context;
import android.widget.TextView;

import com.mingle.twine.activities.poweraccount.PowerAccountActivity;

import java.lang.ref.WeakReference;

/** A sale's banner on a TextView: the label and the campaign's text; a tap opens the offer and tells the listener. */
public class SaleOfferBanner {

    public interface SaleOfferListener {
        void onSaleOfferAction();
    }

    private final WeakReference<Context> context;
    private final String bannerText;
    private final SaleOfferListener listener;
    private final String label;
    private TextView view;

    public SaleOfferBanner(WeakReference<Context> context, String bannerText, SaleOfferListener listener, TextView view, String label) {
        this.context = context;
        this.bannerText = bannerText;
        this.listener = listener;
        this.view = view;
        this.label = label;
    }

    public void show() {
        view.setText(bannerText == null ? label : label + " " + bannerText);
        view.setOnClickListener(v -> {
            Context c = context.get();
            if (c != null) c.startActivity(PowerAccountActivity.createIntent(c, "sale_banner"));
            listener.onSaleOfferAction();
        });
    }

    /** Lets go of the view. */
    public void release() {
        view.setOnClickListener(null);
        view = null;
    }
}
