package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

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

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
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

    /** Starts the app again from its launcher screen in a fresh task. */
    public static void restartApp() {
        Context context = TwineApplication.getInstance();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    /** The system's settings page of this app, where permissions are granted. */
    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
