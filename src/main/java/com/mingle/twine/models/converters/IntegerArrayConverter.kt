/*
 * Turns a nullable list of Ints into a JSON array string and back, so Room can keep the list in
 * one column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import androidx.room.TypeConverter

class IntegerArrayConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun integersToString(list: ArrayList<Int>?): String? {
            // For example, [1, 2] is stored as "[1,2]", and an empty list as "[]".
            return list?.let { Gson().toJson(list) }
        }

        @TypeConverter

        @JvmStatic
        fun parseIntegers(value: String?): ArrayList<Int>? {
            return value?.let {
                // The TypeToken makes Gson read the numbers back as Int values rather than
                // doubles.
                val listType = object : TypeToken<ArrayList<Int>>() {}.type
                Gson().fromJson(it, listType)
            }
        }
    }
}
