/*
 * Lets Room store a Label list in one text column as a JSON array and read it back; null maps to
 * null in both directions.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.Label
import androidx.room.TypeConverter

class ArrayListLabelConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun labelsToString(list: ArrayList<Label>?): String? {
            return list?.let { Gson().toJson(list) }
        }

        @TypeConverter

        @JvmStatic
        fun parseLabels(value: String?): ArrayList<Label>? {
            return value?.let {
                // TypeToken keeps the Label element type, which erasure would otherwise lose.
                val listType = object : TypeToken<ArrayList<Label>>() {}.type
                Gson().fromJson(it, listType)
            }
        }
    }
}
