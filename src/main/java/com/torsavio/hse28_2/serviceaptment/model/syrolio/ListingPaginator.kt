/*
 * Gson model of pagination state: page numbers, page URLs, total pages and display flags.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * count, page and next are Strings while prev and the other counters are Ints; Gson reads quoted
 * numeric strings into Int fields but throws on non-numeric text.
 */
data class ListingPaginator2(
    @SerializedName("count")
    val count: String,
    @SerializedName("current")
    val current: Int,
    @SerializedName("firstPageUrl")
    val firstPageUrl: String,
    @SerializedName("hasFirstBtn")
    val hasFirstBtn: Boolean,
    @SerializedName("hideView")
    val hideView: Boolean,
    @SerializedName("next")
    val next: String,
    @SerializedName("nextPageUrl")
    val nextPageUrl: String,
    @SerializedName("page")
    val page: String,
    @SerializedName("page_next")
    val pageNext: Int,
    @SerializedName("page_prev")
    val pagePrev: Int,
    @SerializedName("prev")
    val prev: Int,
    @SerializedName("prevPageUrl")
    val prevPageUrl: String,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("total_page")
    val totalPage: Int
)
