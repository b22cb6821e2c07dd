package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;

import app.dialogs.OutOfCoinDialog;
import app.feed.ui.ProfileActionDialog;
import dialog.CoinUnlockDialog;
import session.SessionManager;

import dialogs.NoNetworkDialogFragment;

public class DialogUtils {

    /** An alert with one OK button; listener (may be null) gets its click. */
    public static void showAlert(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.tw_ok, listener)
                .show();
    }

    /** A message with one OK button; listener (may be null) gets its click. */
    public static void showMessage(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.tw_ok, listener).show();
    }

    /** OK runs onConfirm, Cancel onCancel (either may be null), each with the button it came from. */
    public static void showConfirmDialog(Context context, String title, String message, View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.tw_ok, null).setNegativeButton(android.R.string.cancel, null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> { dialog.dismiss(); if (onConfirm != null) onConfirm.onClick(v); });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> { dialog.dismiss(); if (onCancel != null) onCancel.onClick(v); });
    }

    public static void showConfirm(Context context, String title, String message, View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        showConfirmDialog(context, title, message, onConfirm, onCancel);
    }

    public static void showMessage(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        showMessageDialog(activity, title, message, listener);
    }

    /** The feed user's full profile. */
    public static void openUserProfile(FragmentActivity activity, FeedUser feedUser) {
        FeedProfileActivity.start(activity, feedUser.getId(), "media_profile");
    }

    /** An error alert titled "Error" with one OK button. */
    public static void showErrorDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        showAlert(activity, activity.getString(R.string.tw_error), message, listener);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showMessageDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        showAlert(activity, title, message, listener);
    }

    /** Not cancelable: Retry runs onRetry, Cancel onCancel (either may be null). */
    public static void showRetryDialog(Context context, String title, String message, View.OnClickListener onRetry, View.OnClickListener onCancel) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.tw_retry, null).setNegativeButton(android.R.string.cancel, null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> { dialog.dismiss(); if (onRetry != null) onRetry.onClick(v); });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> { dialog.dismiss(); if (onCancel != null) onCancel.onClick(v); });
    }

    /** positiveText runs onPositive, Cancel onNegative (either may be null). */
    public static void showDialog(Context context, String title, String message, String positiveText, boolean cancelable,
            boolean cancelOnTouchOutside, View.OnClickListener onPositive, View.OnClickListener onNegative) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positiveText, null).setNegativeButton(android.R.string.cancel, null).create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> { dialog.dismiss(); if (onPositive != null) onPositive.onClick(v); });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> { dialog.dismiss(); if (onNegative != null) onNegative.onClick(v); });
    }

    /** The username prompt, unless the screen's state is saved; the activity must be a FragmentActivity and a LocationPromptDialog.Listener. */
    public static void showDialog(Activity activity) {
        // Not on a screen whose state is saved: another screen opened meanwhile.
        if (((FragmentActivity) activity).getSupportFragmentManager().isStateSaved()) return;
        new app.dialogs.LocationPromptDialog().show(((FragmentActivity) activity).getSupportFragmentManager(), "LocationPromptDialog");
    }

    /** Tagged with its class name, by which the screen finds and dismisses it. */
    public static void showNoNetworkDialog(FragmentActivity activity, String message) {
        NoNetworkDialogFragment.newInstance(message).show(activity.getSupportFragmentManager(), NoNetworkDialogFragment.class.getName());
    }

    public static void showActionDialog(Context context, String title, String message, View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        showConfirmDialog(context, title, message, onConfirm, onCancel);
    }

    /** Asks to confirm saying hi to feedUser for the session user's say-hi coin cost. */
    public static void showSayHiCoinDialog(FragmentActivity activity, FeedUser feedUser, CoinUnlockDialog.Listener listener) {
        User user = SessionManager.getInstance().getCurrentUser();
        int cost = user != null && user.getSettings() != null && user.getSettings().getSayHiSetting() != null
                ? user.getSettings().getSayHiSetting().getCoinCost() : 0;
        CoinUnlockDialog.newInstance(activity.getString(R.string.tw_say_hi_coin_confirm, feedUser.getName(), cost), listener)
                .show(activity.getSupportFragmentManager(), CoinUnlockDialog.class.getSimpleName());
    }

    /** The out-of-coins dialog (get coins or watch an ad); listener hears a finished ad. */
    public static void showWatchAdDialog(FragmentActivity activity, String cause, OutOfCoinDialog.OnCloseListener listener) {
        OutOfCoinDialog dialog = OutOfCoinDialog.newInstance(cause);
        dialog.setCloseListener(listener);
        dialog.show(activity.getSupportFragmentManager(), OutOfCoinDialog.class.getSimpleName());
    }

    public static void showGetCoinsDialog(FragmentActivity activity, String cause, OutOfCoinDialog.OnCloseListener listener) {
        showWatchAdDialog(activity, cause, listener);
    }

    /** The block / report sheet for feedUser. */
    public static void showProfileActions(FragmentActivity activity, FeedUser feedUser, ProfileActionDialog.ProfileActionListener listener) {
        ProfileActionDialog dialog = ProfileActionDialog.newInstance(feedUser);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), ProfileActionDialog.class.getSimpleName());
    }

    /** A short tip on what saying hi does. */
    public static void showHiTip() {
        Toast.makeText(com.mingle.twine.TwineApplication.getInstance(), R.string.tw_hi_tip, Toast.LENGTH_LONG).show();
    }

    /** Asks to confirm saying hi to feedUser for the hi price in coins. */
    public static void showHiConfirm(FragmentActivity activity, FeedUser feedUser, dialogs.OptionDialog.Listener listener) {
        User user = SessionManager.getInstance().getCurrentUser();
        int price = user != null && user.getConfig() != null && user.getConfig().getPrices() != null ? user.getConfig().getPrices().getHiPrice() : 0;
        dialogs.OptionDialog dialog = dialogs.OptionDialog.newInstance("", activity.getString(R.string.tw_say_hi_coin_confirm, feedUser.getName(), price));
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), dialogs.OptionDialog.class.getSimpleName());
    }

    /** Tells the user of a new match; onDismiss runs however the dialog closes. */
    public static void showMatchedDialog(Activity activity, int otherUserId, int otherInboxUserId, String photoUrl, Runnable onDismiss) {
        new AlertDialog.Builder(activity).setMessage(R.string.inbox_message_you_two_have_been_matched)
                .setPositiveButton(R.string.tw_ok, null).setOnDismissListener(d -> onDismiss.run()).show();
    }
}
