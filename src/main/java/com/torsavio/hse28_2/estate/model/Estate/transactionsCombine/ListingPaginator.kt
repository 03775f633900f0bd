/*
 * Holds one pagination block of a listing response as Gson reads it from JSON. It carries page
 * numbers, page URLs, display flags and the list of Page entries for the separate page links.
 */
package com.torsavio.hse28_2.estate.model.Estate.transactionsCombine

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a missing key leaves null and callers must check for it. Because
 * showHtml is Any?, Gson fills it with whatever JSON type arrives, such as a String, Double or
 * map.
 */
data class ListingPaginator(
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("count")
    val count: Int?,
    @SerializedName("current")
    val current: Int?,
    @SerializedName("currentPageUrl")
    val currentPageUrl: String?,
    @SerializedName("firstPageUrl")
    val firstPageUrl: String?,
    @SerializedName("hasFirstBtn")
    val hasFirstBtn: Boolean?,
    @SerializedName("hideView")
    val hideView: Boolean?,
    @SerializedName("next")
    val next: Int?,
    @SerializedName("nextPageUrl")
    val nextPageUrl: String?,
    @SerializedName("page")
    val page: Int?,
    @SerializedName("page_next")
    val pageNext: Int?,
    @SerializedName("page_prev")
    val pagePrev: Int?,
    @SerializedName("pages")
    val pages: List<Page>?,
    @SerializedName("prev")
    val prev: Int?,
    @SerializedName("prevPageUrl")
    val prevPageUrl: String?,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("total_page")
    val totalPage: Int?
)
