/*
 * Turns a nullable InteractionInfo into JSON text and back with Gson, so Room can store it in one
 * column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.InteractionInfo
import androidx.room.TypeConverter

class InteractionInfoConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun interactionInfoToString(data: InteractionInfo?): String? {
            // A null object stays null, so the column holds NULL.
            return data?.let { Gson().toJson(data) }
        }

        @TypeConverter
        @JvmStatic
        fun parseInteractionInfo(value: String?): InteractionInfo? {
            // Gson throws if the stored text is malformed JSON.
            return value?.let {
                val type = object : TypeToken<InteractionInfo>() {}.type
                Gson().fromJson(it, type)
            }
        }
    }
}
