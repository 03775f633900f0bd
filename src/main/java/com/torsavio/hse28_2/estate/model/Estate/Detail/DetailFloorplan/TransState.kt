/*
 * Gson fills one parsed estate record from JSON, matching each key named in @SerializedName to the
 * property it annotates.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

/**
 * "Block" is typed Any?, so Gson keeps whatever appears under that key in its generic form, such
 * as a map, list or primitive. "Blocks" is parsed into a typed List of Block, and "detail_blocks"
 * is read as an Int.
 */
data class TransState (
    @SerializedName("Block") val block: Any?,
    @SerializedName("Blocks") val blocks: List<Block>,
    @SerializedName("detail_blocks") val detailBlocks: Int,
    @SerializedName("detail_state_name") val detailStateName: String,
    @SerializedName("detail_url") val detailUrl: String,
    @SerializedName("state_addr_chi") val stateAddrChi: String,
    @SerializedName("state_addr_eng") val stateAddrEng: String,
    @SerializedName("state_catid") val stateCatid: String,
    @SerializedName("state_desc_chi") val stateDescChi: String,
    @SerializedName("state_desc_eng") val stateDescEng: String,
    @SerializedName("state_desc_eng_show") val stateDescEngShow: String,
    @SerializedName("state_id") val stateId: String,
    @SerializedName("state_lotinfo") val stateLotinfo: String,
    @SerializedName("state_newdevelop") val stateNewdevelop: String,
    @SerializedName("state_no") val stateNo: String,
    @SerializedName("state_type") val stateType: String

    )
