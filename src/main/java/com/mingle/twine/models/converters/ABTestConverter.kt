/*
 * Turns a nullable ABTest into a JSON string and back with Gson, so Room can keep it in one text
 * column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.ABTest
import androidx.room.TypeConverter

class ABTestConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun abTestToString(data: ABTest?): String? {
            // A null object stays null, so Room stores NULL rather than the text "null".
            return data?.let { Gson().toJson(data) }
        }

        @TypeConverter
        @JvmStatic
        fun parseAbTest(value: String?): ABTest? {
            // Gson throws if the stored text is malformed JSON.
            return value?.let {
                val type = object : TypeToken<ABTest>() {}.type
                Gson().fromJson(it, type)
            }
        }
    }
}
