/*
 * Gson maps one page of pagination data for a listing search: page numbers, neighbouring page URLs
 * and display flags.
 */
package image

import com.google.gson.annotations.SerializedName

/**
 * count and page arrive as strings while current, prev, pageNext, pagePrev and totalPage are ints.
 * pages and showHtml are untyped, so Gson fills them with its generic maps, lists or primitives.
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
    @SerializedName("pages")
    val pages: List<Any>,
    @SerializedName("prev")
    val prev: Int,
    @SerializedName("prevPageUrl")
    val prevPageUrl: String,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("total_page")
    val totalPage: Int
)
