/*
 * Carries search criteria and paging values read from JSON with Gson. Each block, category, state
 * and unit has a single id or number beside a list of the same kind. @SerializedName binds every
 * property to its snake_case JSON key.
 */
package com.torsavio.hse28_2.estate.model.Estate.transactionsCombine

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable. The list properties are typed List<Any>, so Gson fills them with
 * generic values, such as Double for a JSON number, not Int. The start and end dates stay plain
 * strings.
 */
data class SearchForm(
    @SerializedName("block_id")
    val blockId: Int?,
    @SerializedName("block_ids")
    val blockIds: List<Any>?,
    @SerializedName("block_no")
    val blockNo: Int?,
    @SerializedName("block_nos")
    val blockNos: List<Any>?,
    @SerializedName("cat_id")
    val catId: String?,
    @SerializedName("cat_ids")
    val catIds: List<Any>?,
    @SerializedName("cat_is_district")
    val catIsDistrict: Boolean?,
    @SerializedName("end_date")
    val endDate: String?,
    @SerializedName("get_prev_transaction")
    val getPrevTransaction: Int?,
    @SerializedName("page")
    val page: Int?,
    @SerializedName("page_limit")
    val pageLimit: Int?,
    @SerializedName("select")
    val select: String?,
    @SerializedName("start_date")
    val startDate: String?,
    @SerializedName("state_id")
    val stateId: Int?,
    @SerializedName("state_ids")
    val stateIds: List<Any>?,
    @SerializedName("state_no")
    val stateNo: String?,
    @SerializedName("state_nos")
    val stateNos: List<Any>?,
    @SerializedName("unit_id")
    val unitId: Int?,
    @SerializedName("unit_ids")
    val unitIds: List<Any>?
)
