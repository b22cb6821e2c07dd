/*
 * Keeps, per user id, the local path and upload key of a pending verification photo in the private
 * "verification" preferences file. Each key is a prefix plus the id, so user 12's path is stored
 * under photo_path_12.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

/** Each user's verification photo awaiting upload: its local path and its upload key, in SharedPreferences. */
public class PreferenceHelper {
    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("verification", Context.MODE_PRIVATE);
    }

    public String getPhotoPath(Context context, int userId) {
        return prefs(context).getString("photo_path_" + userId, null);
    }

    public void setPhotoPath(Context context, int userId, String path) {
        // apply() writes in the background. Passing null removes the entry, after which
        // getPhotoPath returns null again.
        prefs(context).edit().putString("photo_path_" + userId, path).apply();
    }

    public String getPhotoKey(Context context, int userId) {
        return prefs(context).getString("photo_key_" + userId, null);
    }

    public void setPhotoKey(Context context, int userId, String key) {
        prefs(context).edit().putString("photo_key_" + userId, key).apply();
    }
}
