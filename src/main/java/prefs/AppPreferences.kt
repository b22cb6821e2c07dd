/*
 * Opens the private "app_preferences" file; a null context gives null instead of throwing.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's general settings store. */
object AppPreferences {
    fun getPreferences(context: Context?): SharedPreferences? =
        context?.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
}
