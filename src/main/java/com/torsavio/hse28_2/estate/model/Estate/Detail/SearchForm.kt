/*
 * Holds a set of search parameters mapped to and from JSON by Gson, with each @SerializedName
 * string giving the exact JSON key for its property. The fields pair a single value with a list
 * form for blocks, categories, states and units, and add paging and date-range settings.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these properties by reflection, so a key missing from the JSON can leave a non-null
 * property holding null instead of failing. Elements of each List<Any> arrive as Gson's default
 * types, such as Double for any JSON number.
 */
data class SearchForm(
        @SerializedName("block_id")
        val blockId: Int,
        @SerializedName("block_ids")
        val blockIds: List<Any>,
        @SerializedName("block_no")
        val blockNo: Int,
        @SerializedName("block_nos")
        val blockNos: List<Any>,
        @SerializedName("cat_id")
        val catId: String,
        @SerializedName("cat_ids")
        val catIds: List<Any>,
        @SerializedName("get_prev_transaction")
        val getPrevTransaction: Int,
        @SerializedName("page")
        val page: Int,
        @SerializedName("page_limit")
        val pageLimit: Int,
        @SerializedName("select")
        val select: String,
        @SerializedName("state_id")
        val stateId: Int,
        @SerializedName("state_ids")
        val stateIds: List<Any>,
        @SerializedName("state_no")
        val stateNo: String,
        @SerializedName("state_nos")
        val stateNos: List<Any>,
        @SerializedName("unit_id")
        val unitId: Int,
        @SerializedName("unit_ids")
        val unitIds: List<Any>,
        @SerializedName("end_date")
        val endDate: String,
        @SerializedName("end_date_day_zero")
        val endDateDayZero: String,
        @SerializedName("month")
        val month: Int,
        @SerializedName("searchDate")
        val searchDate: Boolean,
        @SerializedName("selectBtn")
        val selectBtn: String,
        @SerializedName("start_date")
        val startDate: String,
        @SerializedName("start_date_day_zero")
        val startDateDayZero: String
)
