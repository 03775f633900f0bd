/*
 * Holds the paging state: current, previous and next page numbers and the total page count. Unlike
 * ChangeLog, count and page are typed Int here.
 */
package changelog

import com.google.gson.annotations.SerializedName

/**
 * Because pages is List<Any>, Gson decodes the numbers in it as Double and objects as maps.
 */
data class ListingPaginator(
    @SerializedName("count")
    val count: Int,
    @SerializedName("current")
    val current: Int,
    @SerializedName("hideView")
    val hideView: Boolean,
    @SerializedName("next")
    val next: Int,
    @SerializedName("page")
    val page: Int,
    @SerializedName("page_next")
    val pageNext: Int,
    @SerializedName("page_prev")
    val pagePrev: Int,
    @SerializedName("pages")
    val pages: List<Any>,
    @SerializedName("prev")
    val prev: Int,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("total_page")
    val totalPage: Int
)
