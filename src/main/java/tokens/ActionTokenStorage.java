/*
 * Stores the server's Action-Token settings as a single JSON string in private SharedPreferences
 * and reads them back with Gson. save merges a newer response over the stored one and keeps the
 * newer version. load returns null until something has been saved.
 */
package tokens;

import android.content.Context;

import com.google.gson.Gson;
import com.mingle.global.model.ActionTokenSetting;
import com.mingle.global.model.response.ActionTokenSettingResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the Action-Token settings that the server hands out, as JSON in SharedPreferences.
 */
public class ActionTokenStorage {
    private static final String PREFS = "action_tokens";
    private static final String KEY = "settings";

    public static ActionTokenSettingResponse load(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        return json != null ? new Gson().fromJson(json, ActionTokenSettingResponse.class) : null;
    }

    /**
     * Saves the newer settings together with the stored ones that no newer setting replaces.
     */
    public static void save(Context context, ActionTokenSettingResponse newer, ActionTokenSettingResponse stored) {
        List<ActionTokenSetting> settings = new ArrayList<>(newer.getActionTokens());
        if (stored != null) {
            for (ActionTokenSetting old : stored.getActionTokens()) {
                boolean replaced = false;
                for (ActionTokenSetting setting : newer.getActionTokens()) {
                    // A stored setting is kept only if no newer setting has the same action. For
                    // example, stored like and block merged with a newer like gives the newer like
                    // plus the old block.
                    replaced |= setting.getAction().equals(old.getAction());
                }
                if (!replaced) {
                    settings.add(old);
                }
            }
        }
        String json = new Gson().toJson(new ActionTokenSettingResponse(settings, newer.getVersion()));
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, json).apply();
    }
}
