/*
 * Turns Play Billing SkuDetails into localized currency strings, optionally divided into equal
 * parts, and builds the ordered lists of feature texts for the Plus screens. formatSinglePrice is
 * formatPrice with a division of 1.
 */
package app.util

import android.content.Context
import com.android.billingclient.api.SkuDetails
import com.innovate.SingaporeSocial.R
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency

object PriceFormatter {

    @JvmStatic
    fun formatSinglePrice(skuDetails: SkuDetails?): String? {
        return formatPrice(
            skuDetails = skuDetails,
            priceDivision = 1
        )
    }

    /**
     * A null SkuDetails gives an empty string. Division values of 1 or less format the full price.
     */
    @JvmStatic
    fun formatPrice(skuDetails: SkuDetails?, priceDivision: Int): String? {
        if (skuDetails == null) {
            return ""
        }
        // Micros to units, for example 4990000 becomes 4.99.
        val price: Double = skuDetails.priceAmountMicros / 1000000.0
        // An unrecognized currency code falls back to USD instead of throwing.
        val currency: Currency? = try {
            Currency.getInstance(skuDetails.priceCurrencyCode)
        } catch (t: Throwable) {
            Currency.getInstance("USD")
        }
        val format = NumberFormat
            .getCurrencyInstance()
        // Decided by the undivided price's text length: 4.99 gives "4.99", four characters, so two
        // decimals; 14.99 gives five characters, so no decimals. For a division of 12, 59.99 / 12
        // = 4.999… is rounded UP to 5.
        format.maximumFractionDigits = if (price.toString().length > 4) 0 else 2
        // A single price rounds half down, while divided prices always round up, so parts never
        // show less than the exact share.
        format.roundingMode = when (priceDivision) {
            1 -> RoundingMode.HALF_DOWN
            else -> RoundingMode.UP
        }
        currency?.let {
            format.currency = it
        }
        return format.format(
            when {
                (priceDivision > 1) -> price.div(
                    priceDivision
                )
                else -> price
            }
        )
    }

    /**
     * The free chat line is listed first, and only when freeChatEnabled is true; the remaining
     * eight lines always follow in this order.
     */
    @JvmStatic
    fun getPlusFeatureDescriptions(context: Context, freeChatEnabled: Boolean): List<String> {
        return mutableListOf<String>().apply {
            if (freeChatEnabled) {
                add(context.getString(R.string.tw_plus_free_chat_description))
            }
            add(context.getString(R.string.tw_plus_unlock_who_likes_description))
            add(context.getString(R.string.tw_plus_unlock_get_featured_description))
            add(context.getString(R.string.tw_plus_unlock_read_receipt_description))
            add(context.getString(R.string.tw_plus_unlock_world_pass_description))
            add(context.getString(R.string.tw_plus_unlock_no_ads_description))
            add(context.getString(R.string.tw_plus_bonus_reward_description))
            add(context.getString(R.string.tw_plus_rewind_description))
            add(context.getString(R.string.tw_plus_who_viewed_me_description))
        }
    }

    @JvmStatic
    fun getPlusSaleDescriptions(context: Context): List<String> {
        return mutableListOf<String>().apply {
            add(context.getString(R.string.tw_plus_free_chat_sale))
            add(context.getString(R.string.tw_plus_unlock_who_likes_description))
            add(context.getString(R.string.tw_plus_unlock_read_receipt_description))
            add(context.getString(R.string.tw_plus_unlock_get_featured_description))
            add(context.getString(R.string.tw_plus_unlock_no_ads))
            add(context.getString(R.string.tw_plus_world_pass_sale))
            add(context.getString(R.string.tw_plus_bonus_reward_description))
            add(context.getString(R.string.tw_plus_rewind_description))
            add(context.getString(R.string.tw_plus_who_viewed_me_description))
        }
    }
}
