/*
 * Gson model of one page of a listing response: page metadata, a nested ListingPaginator for
 * navigation, and untyped Items and userInfo lists. Elements of those lists keep Gson's generic
 * forms, so a JSON object becomes a map and a number becomes a Double, for example 7 reads as 7.0.
 */
package app.plan

import com.google.gson.annotations.SerializedName

/**
 * pageLimit is a String while planId is an Int, so the two keys expect different JSON kinds; every
 * property is private.
 */
data class GarvinexLog(
    @SerializedName("hidePagination")
    private var hidePagination: Boolean,
    @SerializedName("garvinex_log_pick_userid")
    private var garvinexLogPickUserid: Int,
    @SerializedName("Items")
    private var items: List<Any>,
    @SerializedName("ListingPaginator")
    private var listingPaginator: ListingPaginator,
    @SerializedName("metaPageDesc")
    private var metaPageDesc: String,
    @SerializedName("metaPageTitle")
    private var metaPageTitle: String,
    @SerializedName("pageLimit")
    private var pageLimit: String,
    @SerializedName("planId")
    private var planId: Int,
    @SerializedName("searchDesc")
    private var searchDesc: String,
    @SerializedName("setForceMobilePagination")
    private var setForceMobilePagination: Boolean,
    @SerializedName("showHtml")
    private var showHtml: String,
    @SerializedName("userIds")
    private var userIds: List<String>,
    @SerializedName("userInfo")
    private var userInfo: List<Any>
)
