/*
 * Turns a nullable ArrayMap of Int to Int into a JSON object string and back, so Room can store
 * the map in one column.
 */
package com.mingle.twine.models.converters

import androidx.collection.ArrayMap
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import androidx.room.TypeConverter

class IntegerArrayMapConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun integerArrayMapToString(map: ArrayMap<Int, Int>?): String? {
            // JSON keys are strings, so for example {1=2} is written as {"1":2}.
            return map?.let { Gson().toJson(map) }
        }

        @TypeConverter

        @JvmStatic
        fun parseIntegerArrayMap(value: String?): ArrayMap<Int, Int>? {
            return value?.let {
                // The TypeToken lets Gson read the string keys back as Int values and the result
                // back as an ArrayMap.
                val mapType = object : TypeToken<ArrayMap<Int, Int>>() {}.type
                Gson().fromJson(it, mapType)
            }
        }
    }
}
