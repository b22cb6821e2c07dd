/*
 * Reads and writes this device's app settings in one private SharedPreferences file named
 * app_config. Each getter supplies its own default when its key is absent. Setters write through
 * apply(), which returns before the write reaches disk. Every method takes a Context only to reach
 * that file, so the one shared instance keeps no state of its own. Doubles are stored as raw long
 * bits because the preferences have no double type.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Locale;

/** The app's own settings on this device, kept in SharedPreferences. */
public class AppConfig {
    /** The server that also serves the info pages (FAQ, terms, code of conduct). */
    public static String apiBaseUrl = "http://127.0.0.1:8080";
    /** The realtime (Pusher protocol) server. */
    public static String realtimeUrl = "ws://127.0.0.1:8081";

    /**
     * Eagerly created single instance; the class has only static fields, so sharing it carries no
     * per-instance state.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Looks the file up on each call; MODE_PRIVATE keeps it to this app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public String getDeviceId(Context context) {
        // Not kept in the preferences: the system's ANDROID_ID is read afresh on every call.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getLanguage(Context context) {
        // Until a language is saved, this falls back to the default locale's language code, e.g.
        // "en".
        return prefs(context).getString("language", Locale.getDefault().getLanguage());
    }

    public void setLanguage(Context context, String language) {
        prefs(context).edit().putString("language", language).apply();
    }

    public String getLocation(Context context) {
        // An empty string, not null, means no location has been stored.
        return prefs(context).getString("location", "");
    }

    public void setLocation(Context context, String location) {
        prefs(context).edit().putString("location", location).apply();
    }

    /** The account that the server told is banned, or 0. */
    public int getBannedUserId(Context context) {
        // Zero is returned when nothing has been stored.
        return prefs(context).getInt("banned_user_id", 0);
    }

    public void setBannedUserId(Context context, int userId) {
        prefs(context).edit().putInt("banned_user_id", userId).apply();
    }

    public void setLatitude(Context context, double latitude) {
        // The double is stored as its IEEE 754 bits in a long, e.g. 1.5 becomes
        // 0x3FF8000000000000. A reader must turn it back with Double.longBitsToDouble.
        prefs(context).edit().putLong("latitude", Double.doubleToLongBits(latitude)).apply();
    }

    public void setLongitude(Context context, double longitude) {
        // Uses the same bit encoding as latitude.
        prefs(context).edit().putLong("longitude", Double.doubleToLongBits(longitude)).apply();
    }

    public void setUserId(Context context, int userId) {
        prefs(context).edit().putInt("user_id", userId).apply();
    }

    public String getCountryCode(Context context) {
        return prefs(context).getString("country_code", "");
    }

    public void setCountryCode(Context context, String countryCode) {
        prefs(context).edit().putString("country_code", countryCode).apply();
    }

    public void saveCurrency(Context context, String currency, String country) {
        // Currency and its country go into one edit, so the two keys are written together.
        prefs(context).edit().putString("currency", currency).putString("currency_country", country).apply();
    }

    /** The age range that sign-up and the looking-for settings allow. */
    public int getMinAge(Context context) {
        // Defaults of 18 and 65 hold until a value is saved through the setters.
        return prefs(context).getInt("min_age", 18);
    }

    public void setMinAge(Context context, int minAge) {
        prefs(context).edit().putInt("min_age", minAge).apply();
    }

    public int getMaxAge(Context context) {
        return prefs(context).getInt("max_age", 65);
    }

    public void setMaxAge(Context context, int maxAge) {
        prefs(context).edit().putInt("max_age", maxAge).apply();
    }

    public String getInviteId(Context context) {
        // Returns null rather than an empty string when no invite is stored.
        return prefs(context).getString("invite_id", null);
    }

    /** Puts inviteId (null removes it) in place of the stored invite id. */
    public void clearInviteId(Context context, String inviteId) {
        // Passing null removes the key, so getInviteId returns its null default again. Any other
        // value simply overwrites the stored id.
        prefs(context).edit().putString("invite_id", inviteId).apply();
    }

    public boolean isGdprAccepted(Context context) {
        // Stays false until accepted is saved.
        return prefs(context).getBoolean("gdpr_accepted", false);
    }

    public void setGdprAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean("gdpr_accepted", accepted).apply();
    }

    public boolean isAdsEnabled(Context context) {
        // Ads count as enabled by default; this class has no setter for the key.
        return prefs(context).getBoolean("ads_enabled", true);
    }

    public int getInterstitialCount(Context context) {
        return prefs(context).getInt("interstitial_count", 0);
    }

    public void setInterstitialCount(Context context, int count) {
        prefs(context).edit().putInt("interstitial_count", count).apply();
    }

    public boolean hasLastAdTime(Context context) {
        // Separates a stored time from none, since getLastAdTime returns 0 both for an absent key
        // and for a stored 0.
        return prefs(context).contains("last_ad_time");
    }

    public long getLastAdTime(Context context) {
        return prefs(context).getLong("last_ad_time", 0L);
    }

    public void setLastAdTime(Context context, long time) {
        prefs(context).edit().putLong("last_ad_time", time).apply();
    }

    public void saveAdvertisingId(Context context, String advertisingId) {
        prefs(context).edit().putString("advertising_id", advertisingId).apply();
    }

    public void saveAdTrackingEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("ad_tracking_enabled", enabled).apply();
    }

    public long getNotificationCount(Context context) {
        return prefs(context).getLong("notification_count", 0L);
    }

    public void saveNotificationCount(Context context, long count) {
        prefs(context).edit().putLong("notification_count", count).apply();
    }

    public String getRandomRewardStatus(Context context) {
        // The status is kept as a JSON string and is null until one is saved.
        return prefs(context).getString("random_reward_status", null);
    }

    public void saveRandomRewardStatus(Context context, String json) {
        prefs(context).edit().putString("random_reward_status", json).apply();
    }

    public boolean shouldShowWelcome(Context context) {
        // Both tips default to shown until they are turned off.
        return prefs(context).getBoolean("show_welcome", true);
    }

    public void setShowWelcome(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_welcome", show).apply();
    }

    public boolean shouldShowHiTip(Context context) {
        return prefs(context).getBoolean("show_hi_tip", true);
    }

    public void setShowHiTip(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_hi_tip", show).apply();
    }

    public int getHiConfirmCount(Context context) {
        // Both confirm counters start from 0 when nothing is stored.
        return prefs(context).getInt("hi_confirm_count", 0);
    }

    public void setHiConfirmCount(Context context, int count) {
        prefs(context).edit().putInt("hi_confirm_count", count).apply();
    }

    public int getSayHiConfirmCount(Context context) {
        return prefs(context).getInt("say_hi_confirm_count", 0);
    }

    public void setSayHiConfirmCount(Context context, int count) {
        prefs(context).edit().putInt("say_hi_confirm_count", count).apply();
    }

    public void setRemindInfoChecked(Context context, boolean checked) {
        // This class only writes the key; it has no getter for it.
        prefs(context).edit().putBoolean("remind_info_checked", checked).apply();
    }
}
