/*
 * Holds one page of change-log entries decoded by Gson, with the entry list, count and page
 * fields, and a nested paginator block.
 */
package changelog

import com.google.gson.annotations.SerializedName

data class ChangeLog(
    @SerializedName("ChangeLogItems")
    val changeLogItems: List<ChangeLogItem>,
    @SerializedName("count")
    val count: String,
    @SerializedName("ListingPaginator")
    val listingPaginator: ListingPaginator,
    @SerializedName("page")
    val page: String,
    @SerializedName("page_limit")
    val pageLimit: Int,
    @SerializedName("page_show")
    val pageShow: Int
)
