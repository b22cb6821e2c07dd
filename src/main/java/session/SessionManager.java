package session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in user, kept as JSON in SharedPreferences and held in memory once read, and what
 * the session remembers besides: the users reported from this device.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private static final String USER = "user";
    private static final String REPORTED = "reported_user_ids";

    private User user;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return TwineApplication.getInstance().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /** The signed-in user, or null when signed out. */
    public synchronized User getCurrentUser() {
        if (user == null) {
            String json = prefs().getString(USER, null);
            user = json != null ? new Gson().fromJson(json, User.class) : null;
        }
        return user;
    }

    /** Stores the user as the signed-in one; null signs out. */
    public synchronized void saveUser(User user) {
        this.user = user;
        prefs().edit().putString(USER, user != null ? new Gson().toJson(user) : null).apply();
    }

    /** Drops the user held in memory; the next read comes from storage. */
    public synchronized void release() {
        user = null;
    }

    public boolean isLoggedOut() {
        return getCurrentUser() == null;
    }

    public User.Config getConfig() {
        User user = getCurrentUser();
        return user != null ? user.getConfig() : null;
    }

    public int getRewardVideoCredits() {
        User.Config config = getConfig();
        return config != null ? config.getRewardVideoCredits() : 0;
    }

    /** How far the server's clock is ahead of this device's, in milliseconds. */
    public long getServerTimeOffset() {
        return prefs().getLong("server_time_offset", 0L);
    }

    public boolean hasLiked(int userId) {
        User user = getCurrentUser();
        return user != null && user.hasLiked(userId);
    }

    public void setFansCount(int count) {
        User user = getCurrentUser();
        if (user != null) {
            user.setNewFansCount(count);
            saveUser(user);
        }
    }

    public synchronized void onUserReported(int userId) {
        Set<String> ids = new HashSet<>(prefs().getStringSet(REPORTED, Collections.emptySet()));
        ids.add(String.valueOf(userId));
        prefs().edit().putStringSet(REPORTED, ids).apply();
    }

    public boolean isFlagged(FeedUser feedUser) {
        return prefs().getStringSet(REPORTED, Collections.emptySet()).contains(String.valueOf(feedUser.getId()));
    }
}
