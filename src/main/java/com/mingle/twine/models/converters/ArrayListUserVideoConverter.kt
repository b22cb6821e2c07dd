/*
 * Turns a nullable list of UserVideo objects into a JSON array string and back, so Room can keep
 * the list in one column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.UserVideo
import androidx.room.TypeConverter

class ArrayListUserVideoConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun userVideosToString(list: ArrayList<UserVideo>?): String? {
            // Null stays null, and an empty list is written as "[]".
            return list?.let { Gson().toJson(list) }
        }

        @TypeConverter
        @JvmStatic
        fun parseUserVideos(value: String?): ArrayList<UserVideo>? {
            return value?.let {
                // The TypeToken carries UserVideo as the element type, so elements are rebuilt as
                // UserVideo objects rather than maps.
                val listType = object : TypeToken<ArrayList<UserVideo>>() {}.type
                Gson().fromJson(it, listType)
            }
        }
    }
}
