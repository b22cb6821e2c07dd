/*
 * Turns a single nullable UserVideo into JSON text and back with Gson, so Room can store it in one
 * column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.UserVideo
import androidx.room.TypeConverter

class UserVideoConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun userVideoToString(data: UserVideo?): String? {
            // A null object stays null, so the column holds NULL.
            return data?.let { Gson().toJson(data) }
        }

        @TypeConverter

        @JvmStatic
        fun parseUserVideo(value: String?): UserVideo? {
            // Gson throws if the stored text is malformed JSON.
            return value?.let {
                val type = object : TypeToken<UserVideo>() {}.type
                Gson().fromJson(it, type)
            }
        }
    }
}
