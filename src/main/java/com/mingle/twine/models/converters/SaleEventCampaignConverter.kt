/*
 * Turns a nullable SaleEventCampaign into JSON text and back with Gson, so Room can store it in
 * one column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.SaleEventCampaign
import androidx.room.TypeConverter

class SaleEventCampaignConverter {
    companion object {
        @TypeConverter
        @JvmStatic
        fun saleEventCampaignToString(data: SaleEventCampaign?): String? {
            // A null object stays null, so Room writes NULL and not the text "null".
            return data?.let { Gson().toJson(data) }
        }

        @TypeConverter

        @JvmStatic
        fun parseSaleEventCampaign(value: String?): SaleEventCampaign? {
            // Gson throws if the stored text is malformed JSON.
            return value?.let {
                val type = object : TypeToken<SaleEventCampaign>() {}.type
                Gson().fromJson(it, type)
            }
        }
    }
}
