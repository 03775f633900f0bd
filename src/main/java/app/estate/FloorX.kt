/*
 * Holds one entry of Floor.floors, read by Gson with every property nullable; only blockNo is
 * numeric.
 */
package app.estate

import com.google.gson.annotations.SerializedName

/**
 * floor_level and floorLevel bind two different JSON keys, one a string and the other a nested
 * FloorLevel object, so both must be kept with their annotations.
 */
data class FloorX(
    @SerializedName("block_no")
    var blockNo: Int?,
    @SerializedName("cat_id")
    var catId: String?,
    @SerializedName("floor")
    var floor: String?,
    @SerializedName("floor_level")
    var floor_level: String?,
    @SerializedName("floor_unit_id")
    var floorUnitId: String?,
    @SerializedName("isBig4")
    var isBig4: String?,
    @SerializedName("is_house")
    var isHouse: String?,
    @SerializedName("state_no")
    var stateNo: String?,
    @SerializedName("floorLevel")
    var floorLevel: FloorLevel?,
    @SerializedName("can_do_valuation")
    var canDoValuation: String?
)
