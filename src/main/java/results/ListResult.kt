package results

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item
import response.ListingResponse

/**
 * The EPI latest-transactions search answer: one page of transactions and the paging state, in the
 * same shape as the school net search's answer ([ListingResponse.Paginator]).
 */
data class ListResult(
    @SerializedName("Items")
    val items: List<Item>?,
    @SerializedName("ListingPaginator")
    val paginator: ListingResponse.Paginator?
)
