package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.response.BaseError;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ViewUtils {

    /** The text with its HTML tags applied as styles. */
    public static CharSequence toStyledText(String text) {
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** The text with each occurrence of part set in the typeface's style. */
    public static SpannableStringBuilder makeBold(String text, Typeface typeface, String part) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (int i = text.indexOf(part); i >= 0 && !part.isEmpty(); i = text.indexOf(part, i + part.length())) {
            builder.setSpan(new StyleSpan(typeface.getStyle()), i, i + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** Logs a screen that found no signed-in user. */
    public static void onUserMissing() {
        app.helpers.ErrorLogger.logMessage("No signed-in user");
    }

    /** Tints a switch's thumb and track with the color while it is checked. */
    public static void tintView(Context context, SwitchCompat view, int colorId) {
        ColorStateList tint = new ColorStateList(new int[][] {{android.R.attr.state_checked}, {}},
                new int[] {ContextCompat.getColor(context, colorId), Color.LTGRAY});
        view.setThumbTintList(tint);
        view.setTrackTintList(tint);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The count with the user's digit grouping: 12345 shows as 12,345 in English. */
    public static String formatNumber(Context context, int number) {
        return java.text.NumberFormat.getInstance(context.getResources().getConfiguration().getLocales().get(0)).format(number);
    }

    /** A badge shows counts above 0, and 99+ above 99; a null view is left alone. */
    public static void setBadgeText(android.widget.TextView badge, long count) {
        if (badge != null) {
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(count > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    /** Shows the error's message, or the unknown-error text when it has none. */
    public static void showError(Context context, Throwable error) {
        String message = error != null ? error.getMessage() : null;
        Toast.makeText(context, TextUtils.isEmpty(message) ? context.getString(R.string.tw_error_unknown) : message,
                Toast.LENGTH_SHORT).show();
    }

    /** The label of a gender key ("male", "female", anything else). */
    public static int getGenderResId(String gender) {
        if ("male".equalsIgnoreCase(gender)) {
            return R.string.tw_male;
        }
        return "female".equalsIgnoreCase(gender) ? R.string.tw_female : R.string.tw_other_gender;
    }

    /** Whether both lists hold the same items, in any order; null counts as empty. */
    public static boolean isSameList(List<String> first, List<String> second) {
        Set<String> items = first != null ? new HashSet<>(first) : new HashSet<>();
        return items.equals(second != null ? new HashSet<>(second) : new HashSet<>());
    }

    /** The account id as the store gets it: its SHA-256 in hex. */
    public static String hashAccountId(String accountId) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(accountId.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's cache folder, ending in a separator. */
    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getPath() + "/";
    }

    /** The text's SHA-256 in hex, safe as a file name. */
    public static String hash(String text) {
        return hashAccountId(text);
    }

    /** The country whose code begins the ISO 4217 currency code and that pays in it (SGD gives SG), else "". */
    public static String getCountryCodeFromCurrency(String currencyCode) {
        if (currencyCode == null || currencyCode.length() != 3) {
            return "";
        }
        String country = currencyCode.substring(0, 2);
        try {
            Currency currency = Currency.getInstance(new Locale("", country));
            return currency != null && currency.getCurrencyCode().equals(currencyCode) ? country : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** After running out of memory: frees what can be freed. */
    public static void handleOutOfMemory() {
        System.gc();
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean hasLetter(String text) {
        return text != null && text.chars().anyMatch(Character::isLetter);
    }

    public static boolean hasDigit(String text) {
        return text != null && text.chars().anyMatch(Character::isDigit);
    }

    /** The server's error message in an error dialog; none for an unreadable error or maintenance. */
    public static void handleApiError(Activity activity, Throwable e) {
        BaseError error = TwineApplication.getInstance().getErrorHandler().parseError(e);
        if (error != null && !"under_maintenance".equals(error.getCode())) {
            DialogUtils.showErrorDialog(activity, error.getMessage(), null);
        }
    }

    /**
     * Ends the session and starts the app again, which then shows the login screen. Unless
     * keepLocalData, the local database is wiped too; expired tells the user to log in again.
     */
    public static void logout(boolean keepLocalData, boolean expired) {
        Context context = TwineApplication.getInstance();
        session.SessionManager.getInstance().saveUser(null);
        FeedManager.getInstance().getSession().clear();
        if (!keepLocalData) {
            io.reactivex.Completable.fromAction(() -> com.mingle.twine.room.TwineRoomDatabase.getInstance(context).clearAllTables())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(() -> { }, app.helpers.ErrorLogger::log);
        }
        if (expired) Toast.makeText(context, R.string.tw_log_in_again, Toast.LENGTH_LONG).show();
        restartApp();
    }

    /** Starts the app again from its launcher screen in a fresh task. */
    public static void restartApp() {
        Context context = TwineApplication.getInstance();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    /** To the home screen through the launcher; signOut ends the session first, so the login shows instead. */
    public static void navigateHome(boolean newTask, boolean signOut) {
        if (signOut) session.SessionManager.getInstance().saveUser(null);
        Context context = TwineApplication.getInstance();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | (newTask ? Intent.FLAG_ACTIVITY_CLEAR_TASK : Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        }
    }

    /** The system's settings page of this app, where permissions are granted. */
    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** A unique base name for a new media file; callers add the extension. */
    public static String generateFileName() {
        return java.util.UUID.randomUUID().toString();
    }

    /** Runs action once, after the view's next layout pass. */
    public static void runAfterLayout(android.view.View view, Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }
}
