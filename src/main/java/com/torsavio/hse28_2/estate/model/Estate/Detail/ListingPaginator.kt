/*
 * Carries the pagination state of a listing detail response as read by Gson, with first, previous
 * and next page links, neighbouring page values and a list of Page entries.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * Count, current, page, page_next, page_prev and total_page are kept as strings, so they must be
 * parsed before any arithmetic or numeric comparison. showHtml, typed Any?, takes whatever JSON
 * shape Gson reads.
 */
data class ListingPaginator(
    @SerializedName("count")
    val count: String,
    @SerializedName("current")
    val current: String,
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
    val pageNext: String,
    @SerializedName("page_prev")
    val pagePrev: String,
    @SerializedName("pages")
    val pages: List<Page>,
    @SerializedName("prev")
    val prev: String,
    @SerializedName("prevPageUrl")
    val prevPageUrl: String,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("total_page")
    val totalPage: String
)
