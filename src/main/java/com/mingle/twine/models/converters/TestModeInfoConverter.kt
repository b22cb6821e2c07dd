/*
 * Turns a nullable TestModeInfo into JSON text and back with Gson, so Room can store it in one
 * column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.TestModeInfo
import androidx.room.TypeConverter

class TestModeInfoConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun testModeInfoToString(data: TestModeInfo?): String? {
            // A null object stays null, so Room writes NULL and not the text "null".
            return data?.let { Gson().toJson(data) }
        }

        @TypeConverter

        @JvmStatic
        fun parseTestModeInfo(value: String?): TestModeInfo? {
            // Gson throws if the stored text is malformed JSON.
            return value?.let {
                val type = object : TypeToken<TestModeInfo>() {}.type
                Gson().fromJson(it, type)
            }
        }
    }
}
