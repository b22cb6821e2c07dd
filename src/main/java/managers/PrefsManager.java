/*
 * A singleton over one private SharedPreferences file, with every key suffixed by the user id so
 * several accounts on one device keep separate values. Getters fall back to defaults when nothing
 * is stored: no seen ids, warning level 0, daily likes enabled, and day 0 for both daily dates.
 * Writes go through apply, which updates the in-memory value at once and writes to disk in the
 * background.
 */
package managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the meet deck remembers for each user in SharedPreferences: the users already seen, the
 * warning level last shown, and the days of the year the daily likes and coins last came.
 */
public class PrefsManager {
    private static final PrefsManager INSTANCE = new PrefsManager();

    public static PrefsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called anew on each access; the framework returns the same cached instance for a given file
     * name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("meet_prefs", Context.MODE_PRIVATE);
    }

    public List<Integer> getSeenUserIds(Context context, int userId) {
        List<Integer> ids = new ArrayList<>();
        // Ids are stored as strings in a set, so their order is not kept and each id appears once;
        // Integer.valueOf throws on a non-numeric entry.
        for (String id : prefs(context).getStringSet("seen_user_ids_" + userId, Collections.emptySet())) {
            ids.add(Integer.valueOf(id));
        }
        return ids;
    }

    public void addSeenUserId(Context context, int userId, int seenUserId) {
        // The set is copied first because the one returned by getStringSet must not be modified.
        // For example, stored {"5"} plus 7 writes {"5","7"}, and adding 5 again leaves the set
        // unchanged.
        Set<String> ids = new HashSet<>(prefs(context).getStringSet("seen_user_ids_" + userId, Collections.emptySet()));
        ids.add(String.valueOf(seenUserId));
        prefs(context).edit().putStringSet("seen_user_ids_" + userId, ids).apply();
    }

    public int getWarningLevel(Context context, int userId) {
        return prefs(context).getInt("warning_level_" + userId, 0);
    }

    public void setWarningLevel(Context context, int userId, int level) {
        prefs(context).edit().putInt("warning_level_" + userId, level).apply();
    }

    public boolean isDailyLikesEnabled(Context context, int userId) {
        return prefs(context).getBoolean("daily_likes_enabled_" + userId, true);
    }

    public int getDailyLikesDay(Context context, int userId) {
        return prefs(context).getInt("daily_likes_day_" + userId, 0);
    }

    public void setDailyLikesDay(Context context, int userId, int day) {
        prefs(context).edit().putInt("daily_likes_day_" + userId, day).apply();
    }

    public int getDailyCoinsDay(Context context, int userId) {
        return prefs(context).getInt("daily_coins_day_" + userId, 0);
    }

    public void setDailyCoinsDay(Context context, int userId, int day) {
        prefs(context).edit().putInt("daily_coins_day_" + userId, day).apply();
    }
}
