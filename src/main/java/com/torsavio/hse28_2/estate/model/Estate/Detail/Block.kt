/*
 * Holds one block's JSON fields for Gson, each key bound by @SerializedName; ids, block numbers
 * and counts stay strings that callers must parse.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * CalcluateUnitDeal and UnitsTable are typed Any?, so Gson fills them with its generic maps, lists
 * or primitives and callers must cast them.
 */
data class Block(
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
    @SerializedName("detail_floorplan_count")
    val detailFloorplanCount: String,
    @SerializedName("UnitsTable")
    val unitsTable: Any?
)
