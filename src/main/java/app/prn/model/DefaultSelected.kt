/*
 * Gson data model for the default selection of block, floor, state, unit and unit ID, all kept as
 * nullable strings.
 */
package app.prn.model

import com.google.gson.annotations.SerializedName

data class DefaultSelected(
    @SerializedName("block") val block: String?,
    @SerializedName("floor") val floor: String?,
    @SerializedName("state") val state: String?,
    @SerializedName("unit") val unit: String?,
    @SerializedName("unit_id") val unitId: String?
)
