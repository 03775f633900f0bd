package valuation

import com.google.gson.annotations.SerializedName

/**
 * A unit's bank valuation for the content form (form_action get_valuation): the estimated price
 * and the note the form shows beside the asking price.
 */
data class HangSengPriceInfo(
    @SerializedName("valuation_price") val valuationPrice: String? = null,
    @SerializedName("msg") val msg: String? = null,
)
