/*
 * Holds one block-level section that Gson reads from JSON, with its BlockX entries under the
 * capitalized key Blocks.
 */
package app.estate

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable, so absent keys stay null; the List<Any> fields hold Gson's generic
 * forms, such as maps, strings or Doubles.
 */
data class Block(
    @SerializedName("block_arr")
    var blockArr: List<Any>?,
    @SerializedName("Blocks")
    var blocks: List<BlockX>?,
    @SerializedName("cat_id")
    var catId: String?,
    @SerializedName("from_match_item")
    var fromMatchItem: Int?,
    @SerializedName("isNoData")
    var isNoData: Int?,
    @SerializedName("level")
    var level: String?,
    @SerializedName("searchStateName")
    var searchStateName: String?,
    @SerializedName("state_arr")
    var stateArr: List<Any>?,
    @SerializedName("state_id")
    var stateId: Int?,
    @SerializedName("waitUserSelect")
    var waitUserSelect: Int?
)
