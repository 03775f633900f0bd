/*
 * Paging state that Gson reads alongside the Item list in AgentListResult; pages and showHtml are
 * typed Any, so Gson fills them with generic maps, lists, numbers or strings.
 */
package ve

import com.google.gson.annotations.SerializedName

data class ListingPaginator(
    @SerializedName("count")
    var count: Int,
    @SerializedName("current")
    var current: Int,
    @SerializedName("next")
    var next: Int,
    @SerializedName("page")
    var page: Int,
    @SerializedName("page_next")
    var pageNext: Int,
    @SerializedName("page_prev")
    var pagePrev: Int,
    @SerializedName("pages")
    var pages: List<Any>,
    @SerializedName("prev")
    var prev: Int,
    @SerializedName("showHtml")
    var showHtml: Any?,
    @SerializedName("total_page")
    var totalPage: Int
)
