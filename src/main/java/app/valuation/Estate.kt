/*
 * Describes one estate option with its location, names in two languages, a display text and value,
 * and three flags.
 */
package app.valuation

import com.google.gson.annotations.SerializedName

/**
 * The three Boolean fields are non-null primitives, so a key missing from the JSON leaves them
 * false instead of null.
 */
data class Estate(
    @SerializedName("cat")
    val cat: Cat?,
    @SerializedName("chi_name")
    val chiName: String?,
    @SerializedName("disabled")
    val disabled: Boolean,
    @SerializedName("eng_name")
    val engName: String?,
    @SerializedName("isNeedGreenWhiteForm")
    val isNeedGreenWhiteForm: Boolean,
    @SerializedName("isWithPriceValuation")
    val isWithPriceValuation: Boolean,
    @SerializedName("name")
    val name: String?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("value")
    val value: String?
)
