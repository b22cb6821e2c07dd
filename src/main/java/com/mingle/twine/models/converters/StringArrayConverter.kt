/*
 * Turns a nullable list of Strings into a JSON array string and back, so Room can keep the list in
 * one column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import androidx.room.TypeConverter

class StringArrayConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun stringsToString(list: ArrayList<String>?): String? {
            // For example, ["a", "b"] is stored as ["a","b"], and an empty list as "[]".
            return list?.let { Gson().toJson(list) }
        }

        @TypeConverter

        @JvmStatic
        fun parseStrings(value: String?): ArrayList<String>? {
            return value?.let {
                // The TypeToken keeps the String element type for Gson.
                val listType = object : TypeToken<ArrayList<String>>() {}.type
                Gson().fromJson(it, listType)
            }
        }
    }
}
