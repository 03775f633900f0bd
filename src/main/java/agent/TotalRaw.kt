/*
 * Maps the raw sold and total unit counts.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * Both counts are nullable Ints, so an absent or null key stays null rather than becoming 0.
 */
data class TotalRaw(
    @SerializedName("sold_unit_raw")
    val soldUnitRaw: Int?,
    @SerializedName("total_unit_raw")
    val totalUnitRaw: Int?
)
