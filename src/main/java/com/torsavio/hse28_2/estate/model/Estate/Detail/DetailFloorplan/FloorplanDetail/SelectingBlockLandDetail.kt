/*
 * Gson maps one block's JSON record onto these fields, using camelCase Kotlin names while each
 * annotation keeps the raw key.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail

import com.google.gson.annotations.SerializedName

/**
 * CalcluateUnitDeal and UnitsTable are typed Any?, so Gson fills them with null or with generic
 * maps, lists, strings, numbers or booleans instead of typed objects.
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
