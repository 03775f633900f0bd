package response

import app.school.SchoolNet
import com.google.gson.annotations.SerializedName

/**
 * The school net search's answer: one page of schools and the paging state ("next" is the page to
 * ask for next, empty when there is none; "count" the total number of schools found).
 */
data class ListingResponse(
    @SerializedName("Items")
    val items: List<SchoolNet>?,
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
