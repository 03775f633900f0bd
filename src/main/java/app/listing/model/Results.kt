/*
 * Pairs one page of AgencyCompany items with the ListingPaginator2 read from the same JSON
 * response.
 */
package app.listing.model

import app.listing4.ListingPaginator2
import com.google.gson.annotations.SerializedName

data class Results(
    @SerializedName("Items")
    val items: List<AgencyCompany>,
    @SerializedName("ListingPaginator")
    val listingPaginator: ListingPaginator2
)
