/*
 * Turns a nullable ScreenViewTracking into JSON text and back with Gson, so Room can store it in
 * one column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.ScreenViewTracking
import androidx.room.TypeConverter

class ScreenViewTrackingConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun screenViewTrackingToString(data: ScreenViewTracking?): String? {
            // A null object stays null, so Room writes NULL and not the text "null".
            return data?.let { Gson().toJson(data) }
        }

        @TypeConverter

        @JvmStatic
        fun parseScreenViewTracking(value: String?): ScreenViewTracking? {
            // Gson throws if the stored text is malformed JSON.
            return value?.let {
                val type = object : TypeToken<ScreenViewTracking>() {}.type
                Gson().fromJson(it, type)
            }
        }
    }
}
