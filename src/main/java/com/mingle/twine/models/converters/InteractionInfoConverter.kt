package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.InteractionInfo
import androidx.room.TypeConverter

class InteractionInfoConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun interactionInfoToString(list: InteractionInfo?): String? {
            return list?.let { Gson().toJson(list) }
        }

        /**
         * Always builds a plain InteractionInfo; null input gives null, and malformed JSON throws.
         */
        @TypeConverter
        @JvmStatic
        fun parseInteractionInfo(value: String?): InteractionInfo? {
            return value?.let {
                val listType = object : TypeToken<InteractionInfo>() {}.type
                Gson().fromJson(it, listType)
            }
        }
    }
}
