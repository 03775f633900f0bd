/*
 * Gson decodes each entry of OverAll's PicItems list into one PicItem, holding its filenames,
 * type, floor and unit labels, and a nested PicDetail.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

/**
 * Every property except picDetail is a String, including sorting and both ids, so numeric ordering
 * or comparison needs parsing first.
 */
data class PicItem(
    @SerializedName("cat_id")
    val catId: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("pic_attr")
    val picAttr: String,
    @SerializedName("picDetail")
    val picDetail: PicDetail,
    @SerializedName("pic_filename")
    val picFilename: String,
    @SerializedName("pic_floor_string")
    val picFloorString: String,
    @SerializedName("pic_input_filename")
    val picInputFilename: String,
    @SerializedName("pic_org_filename")
    val picOrgFilename: String,
    @SerializedName("pic_type")
    val picType: String,
    @SerializedName("pic_type_id")
    val picTypeId: String,
    @SerializedName("pic_unit_string")
    val picUnitString: String,
    @SerializedName("sorting")
    val sorting: String
)
