package results

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item

/**
 * The EPI latest-transactions search answer: one page of transactions and the paging state ("next"
 * is the page to ask for next, empty when there is none; "count" the total number found).
 */
data class ListResult(
    @SerializedName("Items")
    val items: List<Item>?,
    @SerializedName("ListingPaginator")
    val paginator: Paginator?
) {
    data class Paginator(
        @SerializedName("next")
        val nextPage: String?,
        @SerializedName("count")
        val totalCount: String?
    )
}
