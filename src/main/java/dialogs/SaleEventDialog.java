/*
 * Shows a sale announcement from a custom layout: title, message and an image loaded with Glide.
 * The texts and image URL come from the arguments, while the two button callbacks and the dismiss
 * callback are plain fields set by the host. Building the dialog also records with FeedManager
 * that the current user has seen it. onDismissed runs after every close.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.User;

import app.util.FeedManager;
import session.SessionManager;

/** Announces a sale: one button buys the sale item, the other opens the upgrade screen. Shown once per user. */
public class SaleEventDialog extends DialogFragment {
    /**
     * None of these survive the system recreating the fragment; each call site checks for null.
     */
    private View.OnClickListener onUpgrade, onBuy;
    private Runnable onDismissed;

    /**
     * A null imageUrl reaches Glide as is; the texts are read back when the dialog is built.
     */
    public static SaleEventDialog newInstance(String title, String message, String imageUrl) {
        SaleEventDialog dialog = new SaleEventDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("image_url", imageUrl);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnUpgradeClickListener(View.OnClickListener listener) {
        onUpgrade = listener;
    }

    public void setOnBuyClickListener(View.OnClickListener listener) {
        onBuy = listener;
    }

    public void setOnDismissed(Runnable onDismissed) {
        this.onDismissed = onDismissed;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog hosts the view, so root layout
        // parameters from the layout file are not applied.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_sale_event, null);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(requireArguments().getString("title"));
        ((TextView) view.findViewById(R.id.tvMessage)).setText(requireArguments().getString("message"));
        // Loading with this fragment ties the request to its lifecycle, so it stops when the
        // fragment is destroyed.
        Glide.with(this).load(requireArguments().getString("image_url")).into((ImageView) view.findViewById(R.id.ivImage));
        // These buttons belong to the custom view, so pressing them does not close the dialog; the
        // listener has to dismiss it if needed.
        view.findViewById(R.id.btnUpgrade).setOnClickListener(v -> { if (onUpgrade != null) onUpgrade.onClick(v); });
        view.findViewById(R.id.btnBuy).setOnClickListener(v -> { if (onBuy != null) onBuy.onClick(v); });
        // The popup is recorded as shown when the dialog is built, before it appears, and again if
        // the system rebuilds it; with no signed-in user nothing is recorded.
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) FeedManager.getInstance().setSaleEventPopupShown(requireContext(), user.getId());
        return new AlertDialog.Builder(requireContext()).setView(view).create();
    }

    /**
     * Runs after any close, by a listener's dismiss, back press or an outside touch.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissed != null) onDismissed.run();
    }
}
