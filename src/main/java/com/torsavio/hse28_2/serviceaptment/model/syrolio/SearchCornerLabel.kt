/*
 * Gson-mapped holder of four optional Label values, one per corner key; a corner key missing from
 * the JSON leaves that property null.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

data class SearchCornerLabel(
    @SerializedName("bottomLeftLabel")
    val bottomLeftLabel: Label?,
    @SerializedName("bottomRightLabel")
    val bottomRightLabel: Label?,
    @SerializedName("topLeftLabel")
    val topLeftLabel: Label?,
    @SerializedName("topRightLabel")
    val topRightLabel: Label?
)
