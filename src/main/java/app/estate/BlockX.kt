/*
 * One entry of Block.blocks; every value, including flags such as is_house and can_do_valuation,
 * is a nullable String, so callers must compare or parse the text themselves.
 */
package app.estate

import com.google.gson.annotations.SerializedName

data class BlockX(
    @SerializedName("block_id")
    var blockId: String?,
    @SerializedName("block_no")
    var blockNo: String?,
    @SerializedName("is_house")
    var isHouse: String?,
    @SerializedName("is_house_unit_id")
    var isHouseUnitId: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("state_name_add")
    var stateNameAdd: String?,
    @SerializedName("can_do_valuation")
    var canDoValuation: String?
)
