/*
 * Paging state nested inside GarvinexLog, holding the current, previous and next page numbers,
 * their URLs, a total page count and prebuilt HTML.
 */
package app.plan

import com.google.gson.annotations.SerializedName

/**
 * Without a no-argument constructor, Gson creates this object without running the constructor, so
 * an absent int key stays 0 and an absent boolean stays false; numeric pages elements arrive as
 * Doubles, for example 2 as 2.0.
 */
data class ListingPaginator(
    @SerializedName("count")
    private var count: Int,
    @SerializedName("current")
    private var current: Int,
    @SerializedName("hideView")
    private var hideView: Boolean,
    @SerializedName("next")
    private var next: Int,
    @SerializedName("nextPageUrl")
    private var nextPageUrl: String,
    @SerializedName("page")
    private var page: Int,
    @SerializedName("page_next")
    private var pageNext: Int,
    @SerializedName("page_prev")
    private var pagePrev: Int,
    @SerializedName("pages")
    private var pages: List<Any>,
    @SerializedName("prev")
    private var prev: Int,
    @SerializedName("prevPageUrl")
    private var prevPageUrl: String,
    @SerializedName("showHtml")
    private var showHtml: String,
    @SerializedName("total_page")
    private var totalPage: Int
)
