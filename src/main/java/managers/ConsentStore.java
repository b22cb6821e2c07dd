package managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Until when each user's GDPR consent holds, in SharedPreferences, and the IAB TCF consent string
 * that the consent SDK keeps in the default SharedPreferences.
 */
public class ConsentStore {
    private static final ConsentStore INSTANCE = new ConsentStore();

    public static ConsentStore getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public String getConsentString(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null);
    }

    public long getConsentExpiry(Context context, int userId) {
        return prefs(context).getLong("expiry_" + userId, 0L);
    }

    public void saveConsentExpiry(Context context, int userId, long expiry) {
        prefs(context).edit().putLong("expiry_" + userId, expiry).apply();
    }
}
