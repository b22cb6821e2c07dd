/*
 * Turns a nullable PhotoSetting into JSON text and back with Gson, so Room can store it in one
 * column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.PhotoSetting
import androidx.room.TypeConverter

class PhotoSettingConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun photoSettingToString(data: PhotoSetting?): String? {
            // A null object stays null, so the column holds NULL.
            return data?.let { Gson().toJson(data) }
        }

        @TypeConverter
        @JvmStatic
        fun parsePhotoSetting(value: String?): PhotoSetting? {
            // Gson throws if the stored text is malformed JSON.
            return value?.let {
                val type = object : TypeToken<PhotoSetting>() {}.type
                Gson().fromJson(it, type)
            }
        }
    }
}
