/*
 * Gson model of a fee entry: snake_case JSON keys map to camelCase properties, with a nested
 * MoreButton under moreBtn.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable, so an absent key yields null rather than false or empty; treat null
 * flags such as defaultSelected as their own case.
 */
data class FacSrvFee(
    @SerializedName("default_selected")
    val defaultSelected: Boolean?,
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("desc_eng")
    val descEng: String?,
    @SerializedName("detail_desc")
    val detailDesc: String?,
    @SerializedName("detail_desc_all")
    val detailDescAll: String?,
    @SerializedName("detail_field_enable")
    val detailFieldEnable: Boolean?,
    @SerializedName("detail_field_name")
    val detailFieldName: String?,
    @SerializedName("detail_has_hide_desc")
    val detailHasHideDesc: Boolean?,
    @SerializedName("detail_selected")
    val detailSelected: Boolean?,
    @SerializedName("detail_title")
    val detailTitle: String?,
    @SerializedName("moreBtn")
    val moreBtn: MoreButton?
)
