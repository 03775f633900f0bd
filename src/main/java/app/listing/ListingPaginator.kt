/*
 * Carries a listing's paging state as Gson reads it from JSON: count, current, total and
 * neighbouring page numbers, first, previous and next page URLs, button and visibility flags, and
 * an untyped pages list.
 */
package app.listing

import com.google.gson.annotations.SerializedName

/**
 * Every property is private and no members are declared, so outside code sees these values only
 * through the generated toString and equality checks.
 */
data class ListingPaginator(
    @SerializedName("appCodeString")
    private val appCodeString: String,
    @SerializedName("count")
    private val count: Int,
    @SerializedName("current")
    private val current: Int,
    @SerializedName("firstPageUrl")
    private val firstPageUrl: String,
    @SerializedName("hasFirstBtn")
    private val hasFirstBtn: Boolean,
    @SerializedName("hideView")
    private val hideView: Boolean,
    @SerializedName("next")
    private val next: Int,
    @SerializedName("nextPageUrl")
    private val nextPageUrl: String,
    @SerializedName("page")
    private val page: Int,
    @SerializedName("page_next")
    private val pageNext: Int,
    @SerializedName("page_prev")
    private val pagePrev: Int,
    @SerializedName("pages")
    private val pages: List<Any>,
    @SerializedName("prev")
    private val prev: Int,
    @SerializedName("prevPageUrl")
    private val prevPageUrl: String,
    @SerializedName("showHtml")
    private val showHtml: Any?,
    @SerializedName("total_page")
    private val totalPage: Int
)
