/*
 * Holds the paging block of a listing response as Gson reads it, with page positions as Int values
 * and pages left as an untyped list.
 */
package app.billing

import com.google.gson.annotations.SerializedName

/**
 * An absent numeric key stays 0 rather than causing an error, so a 0 in next or prev looks the
 * same as a missing value.
 */
data class ListingPaginator(
    @SerializedName("count")
    val count: Int,
    @SerializedName("current")
    val current: Int,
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
    val showHtml: String,
    @SerializedName("total_page")
    val totalPage: Int
)
