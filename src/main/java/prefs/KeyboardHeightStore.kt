package prefs

import android.content.Context

/** The soft keyboard's last measured height, kept in AppPreferences. */
object KeyboardHeightStore {
    fun getKeyboardHeight(context: Context?, defaultHeight: Int): Int =
        AppPreferences.getPreferences(context)?.getInt("prefs_key_keyboard_height", defaultHeight) ?: defaultHeight
}
