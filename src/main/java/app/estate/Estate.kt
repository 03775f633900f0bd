/*
 * Bundles the block, floor, state and unit sections of one JSON object; a missing key leaves its
 * section null.
 */
package app.estate

import com.google.gson.annotations.SerializedName

data class Estate(
    @SerializedName("block")
    var block: Block?,
    @SerializedName("floor")
    var floor: Floor?,
    @SerializedName("state")
    var state: List<PickerItem>?,
    @SerializedName("unit")
    var unit: UnitSearchResult?
)
