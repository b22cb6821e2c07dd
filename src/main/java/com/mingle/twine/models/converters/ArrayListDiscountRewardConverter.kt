/*
 * Turns a nullable list of DiscountReward objects into a JSON array string and back, so Room can
 * keep the whole list in one column.
 */
package com.mingle.twine.models.converters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mingle.twine.models.DiscountReward
import androidx.room.TypeConverter

class ArrayListDiscountRewardConverter {

    companion object {
        @TypeConverter
        @JvmStatic
        fun parseDiscountRewards(value: String?): ArrayList<DiscountReward>? {
            return value?.let {
                // The TypeToken keeps the element type, so each element is rebuilt as a
                // DiscountReward and not as a generic map.
                val listType = object : TypeToken<ArrayList<DiscountReward>>() {}.type
                Gson().fromJson(it, listType)
            }
        }

        @TypeConverter

        @JvmStatic
        fun discountRewardsToString(list: ArrayList<DiscountReward>?): String? {
            // An empty list becomes "[]" and parses back to an empty list, not null.
            return list?.let { Gson().toJson(list) }
        }
    }
}
