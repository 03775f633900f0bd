/*
 * Holds one block's record as read from JSON by Gson, where each SerializedName annotation ties a
 * JSON key to its Kotlin property, so the Kotlin names may differ from the keys.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

/**
 * Only the CalcluateUnitDeal and UnitsTable values are typed Any? and nullable, so Gson fills them
 * with whatever JSON shape arrives, such as a generic map, list or primitive, and callers must
 * cast them.
 */
data class SelectingBlockLandDetail(
    @SerializedName("block_catid")
    val blockCatid: String,
    @SerializedName("block_desc_chi")
    val blockDescChi: String,
    @SerializedName("block_desc_eng")
    val blockDescEng: String,
    @SerializedName("block_desc_eng_show")
    val blockDescEngShow: String,
    @SerializedName("block_id")
    val blockId: String,
    @SerializedName("block_lotid")
    val blockLotid: String,
    @SerializedName("block_no")
    val blockNo: String,
    @SerializedName("block_stateid")
    val blockStateid: String,
    @SerializedName("CalcluateUnitDeal")
    val calcluateUnitDeal: Any?,
    @SerializedName("detail_block_name")
    val detailBlockName: String,
    @SerializedName("UnitsTable")
    val unitsTable: Any?
)
