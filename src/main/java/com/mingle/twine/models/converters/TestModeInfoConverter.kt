package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.TestModeInfo
import androidx.room.TypeConverter

class TestModeInfoConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun testModeInfoToString(list: TestModeInfo?): String? {
            return list?.let { Gson().toJson(list) }
        }

        @TypeConverter

        @JvmStatic
        fun parseTestModeInfo(value: String?): TestModeInfo? {
            // Null yields null; otherwise Gson fills a TestModeInfo from the JSON, throwing on
            // malformed input.
            return value?.let {
                val listType = object : TypeToken<TestModeInfo>() {}.type
                Gson().fromJson(it, listType)
            }
        }
    }
}
