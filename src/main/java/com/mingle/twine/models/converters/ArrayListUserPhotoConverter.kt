/*
 * Turns a nullable list of UserPhoto objects into a JSON array string and back, so Room can keep
 * the list in one column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.UserPhoto
import androidx.room.TypeConverter

class ArrayListUserPhotoConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun userPhotosToString(list: ArrayList<UserPhoto>?): String? {
            // Null stays null, and an empty list is written as "[]".
            return list?.let { Gson().toJson(list) }
        }

        @TypeConverter

        @JvmStatic
        fun parseUserPhotos(value: String?): ArrayList<UserPhoto>? {
            return value?.let {
                // Without the TypeToken's element type, Gson would not rebuild the elements as
                // UserPhoto objects.
                val listType = object : TypeToken<ArrayList<UserPhoto>>() {}.type
                Gson().fromJson(it, listType)
            }
        }
    }
}
