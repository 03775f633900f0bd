/*
 * Wraps one page of comments: the Items array as CommentItem objects, plus its paginator.
 */
package app.comment

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.serviceaptment.model.syrolio.ListingPaginator2

data class Results(
    @SerializedName("Items")
    var items: List<CommentItem>,
    @SerializedName("ListingPaginator")
    var listingPaginator: ListingPaginator2
)
