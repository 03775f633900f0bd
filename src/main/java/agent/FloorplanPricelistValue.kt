/*
 * Maps the nested value of a floor-plan price-list entry.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * The date and file references stay as raw strings, and show is a plain boolean flag.
 */
data class FloorplanPricelistValue(
    @SerializedName("date")
    val date: String,
    @SerializedName("jpg")
    val jpg: String,
    @SerializedName("pdf")
    val pdf: String,
    @SerializedName("show")
    val show: Boolean
)
