/*
 * Holds one building block's identifiers, category, state, lot, number and Chinese and English
 * descriptions as read from JSON, with each Kotlin property bound to its snake_case key by
 * @SerializedName.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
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
    @SerializedName("detail_block_name")
    val detailBlockName: String
) : Parcelable
