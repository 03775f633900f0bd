package app.model2

import com.google.gson.annotations.SerializedName

/**
 * One range choice of the property filter (price, year, area): sent as "low,high", shown as label.
 */
data class RangeOption(
    @SerializedName("low")
    val low: String?,
    @SerializedName("high")
    val high: String?,
    @SerializedName("label")
    val label: String
)
