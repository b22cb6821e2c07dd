/*
 * Turns a nullable CreditProduct into JSON text and back with Gson, so Room can store it in one
 * column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.CreditProduct
import androidx.room.TypeConverter

class CreditProductConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun creditProductToString(data: CreditProduct?): String? {
            // A null object stays null, so the column holds NULL.
            return data?.let { Gson().toJson(data) }
        }

        @TypeConverter

        @JvmStatic
        fun parseCreditProduct(value: String?): CreditProduct? {
            // Gson throws if the stored text is malformed JSON.
            return value?.let {
                val type = object : TypeToken<CreditProduct>() {}.type
                Gson().fromJson(it, type)
            }
        }
    }
}
