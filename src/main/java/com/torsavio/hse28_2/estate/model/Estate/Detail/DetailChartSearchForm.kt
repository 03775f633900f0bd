/*
 * Carries the chart search parameters under their JSON keys. stateNo defaults to null, so callers
 * may leave it out when building the form.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class DetailChartSearchForm(
    @SerializedName("cat_id")
    val catId: String,
    @SerializedName("state_no")
    val stateNo: String? = null,
    @SerializedName("month")
    val month: Int,
    @SerializedName("selectBtn")
    val selectBtn: String
)
