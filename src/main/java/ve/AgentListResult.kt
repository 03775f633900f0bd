/*
 * Gson maps a listing response into this holder, pairing the Item list with a ListingPaginator for
 * page position; showHtml is nullable and may be absent.
 */
package ve

import com.google.gson.annotations.SerializedName

data class AgentListResult(
    @SerializedName("Items")
    var items: List<Item>,
    @SerializedName("ListingPaginator")
    var listingPaginator: ListingPaginator,
    @SerializedName("pageLimit")
    var pageLimit: String,
    @SerializedName("planId")
    var planId: Int,
    @SerializedName("setForceMobilePagination")
    var setForceMobilePagination: Boolean,
    @SerializedName("showHtml")
    var showHtml: String?
)
