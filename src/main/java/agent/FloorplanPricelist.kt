/*
 * Maps one floor-plan price-list entry.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * It pairs a key and name with a nested value object.
 */
data class FloorplanPricelist(
    @SerializedName("key")
    val key: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: FloorplanPricelistValue
)
