/*
 * Turns a nullable ChannelSettings object into JSON text and back with Gson, so Room can store it
 * in one column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.ChannelSettings
import androidx.room.TypeConverter

class ChannelSettingConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun channelSettingsToString(data: ChannelSettings?): String? {
            // A null object stays null, so the column holds NULL.
            return data?.let { Gson().toJson(data) }
        }

        @TypeConverter
        @JvmStatic
        fun parseChannelSettings(value: String?): ChannelSettings? {
            // Gson throws if the stored text is malformed JSON.
            return value?.let {
                val type = object : TypeToken<ChannelSettings>() {}.type
                Gson().fromJson(it, type)
            }
        }
    }
}
