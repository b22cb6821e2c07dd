/*
 * Stores a NotificationInfo as JSON text for Room and, when reading it back, rebuilds the right
 * NotificationInfo subclass. Writing uses the object's runtime class, so a subclass's own fields
 * end up in the JSON. Reading first parses the text into a tree to look at its "type" value, then
 * parses the same text again into the class that value selects. A stored row comes back as a
 * subclass only if its JSON carries one of the "type" strings matched below.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.mingle.twine.models.Notification.HiInfo
import com.mingle.twine.models.Notification.LikeInfo
import com.mingle.twine.models.Notification.MatchedInfo
import com.mingle.twine.models.Notification.NotificationInfo
import com.mingle.twine.models.Notification.ReceivedMessageInfo
import com.mingle.twine.models.Notification.WhoLikedMeInfo
import com.mingle.twine.models.Notification.WhoViewedMeInfo
import androidx.room.TypeConverter

class NotificationInfoConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun notificationInfoToString(data: NotificationInfo?): String? {
            // Gson writes the fields of the object's runtime class, so a subclass keeps its extra
            // fields.
            return data?.let { Gson().toJson(data) }
        }

        @TypeConverter

        @JvmStatic
        fun parseNotificationInfo(value: String?): NotificationInfo? {
            // A null column value returns null before any parsing happens.
            return value?.let {
                // This throws if the text is not valid JSON or if its top level is not a JSON
                // object.
                val jsonObject = JsonParser.parseString(value).asJsonObject

                // The "type" field selects the concrete info class
                when (jsonObject.get("type")?.asString) {
                    "who_viewed_me" -> {
                        // Each branch must return a NotificationInfo subtype, because every branch
                        // becomes the function's NotificationInfo? result.
                        Gson().fromJson(it, WhoViewedMeInfo::class.java)
                    }
                    "hi" -> {
                        Gson().fromJson(it, HiInfo::class.java)
                    }
                    "like" -> {
                        Gson().fromJson(it, LikeInfo::class.java)
                    }
                    "inbox_message_created" -> {
                        Gson().fromJson(it, ReceivedMessageInfo::class.java)
                    }
                    "matched" -> {
                        Gson().fromJson(it, MatchedInfo::class.java)
                    }
                    "who_liked_me" -> {
                        Gson().fromJson(it, WhoLikedMeInfo::class.java)
                    }
                    else -> {
                        // A missing "type" field, a JSON null, or an unknown string all fall
                        // through to here, so only the base class's fields are filled in.
                        Gson().fromJson(it, NotificationInfo::class.java)
                    }
                }
            }
        }
    }
}
