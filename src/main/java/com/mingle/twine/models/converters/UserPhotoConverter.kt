/*
 * Turns a single nullable UserPhoto into JSON text and back with Gson, so Room can store it in one
 * column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.UserPhoto
import androidx.room.TypeConverter

class UserPhotoConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun userPhotoToString(data: UserPhoto?): String? {
            // A null object stays null, so the column holds NULL.
            return data?.let { Gson().toJson(data) }
        }

        @TypeConverter

        @JvmStatic
        fun parseUserPhoto(value: String?): UserPhoto? {
            // Gson throws if the stored text is malformed JSON.
            return value?.let {
                val type = object : TypeToken<UserPhoto>() {}.type
                Gson().fromJson(it, type)
            }
        }
    }
}
