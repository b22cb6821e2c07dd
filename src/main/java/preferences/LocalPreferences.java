/*
 * One shared instance reads and writes long values in the private "local_preferences" file: a
 * single last-active time, and one snooze expiration per discount id.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/** When the app was last active, and until when each discount offer is snoozed, in SharedPreferences. */
public class LocalPreferences {
    private static final LocalPreferences INSTANCE = new LocalPreferences();

    public static LocalPreferences getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("local_preferences", Context.MODE_PRIVATE);
    }

    public void saveLastActiveTime(Context context, long time) {
        prefs(context).edit().putLong("last_active_time", time).apply();
    }

    public long getSnoozeExpiration(Context context, int discountId) {
        // The key is built from the id, so id 7 reads "snooze_7". An id never saved returns 0.
        return prefs(context).getLong("snooze_" + discountId, 0L);
    }

    public void saveSnoozeExpiration(Context context, int discountId, long expiration) {
        prefs(context).edit().putLong("snooze_" + discountId, expiration).apply();
    }
}
