/*
 * Gson model for the latest price list entry; date, number and both ranges are kept as raw
 * strings, so callers parse them before comparing.
 */
package agent

import com.google.gson.annotations.SerializedName

data class NewestPricelist(
        @SerializedName("date")
        val date: String,
        @SerializedName("number")
        val number: String,
        @SerializedName("price_range")
        val priceRange: String,
        @SerializedName("size_range")
        val sizeRange: String
) {

        override fun toString(): String {
                return "NewestPricelist(date=$date, number=$number, priceRange=$priceRange, sizeRange=$sizeRange)"
        }
}
