/*
 * Turns a nullable UserSetting into JSON text and back with Gson, so Room can store it in one
 * column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.UserSetting
import androidx.room.TypeConverter

class UserSettingConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun userSettingToString(data: UserSetting?): String? {
            // A null object stays null, so the column holds NULL.
            return data?.let { Gson().toJson(data) }
        }

        @TypeConverter
        @JvmStatic
        fun parseUserSetting(value: String?): UserSetting? {
            // Gson throws if the stored text is malformed JSON.
            return value?.let {
                val type = object : TypeToken<UserSetting>() {}.type
                Gson().fromJson(it, type)
            }
        }
    }
}
