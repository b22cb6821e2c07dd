/*
 * Lets Room keep a FeedUser.Privacy value in one text column by turning it into JSON and back with
 * Gson; a null value stays null in both directions.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.mingle.twine.models.FeedUser
import androidx.room.TypeConverter

class PrivacyConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun privacyToString(data: FeedUser.Privacy?): String? {
            return data?.let { Gson().toJson(data) }
        }

        @TypeConverter

        @JvmStatic
        fun parsePrivacy(value: String?): FeedUser.Privacy? {
            return value?.let { Gson().fromJson(it, FeedUser.Privacy::class.java) }
        }
    }
}
