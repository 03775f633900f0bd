/*
 * Gson model for one page of CysaViaItem results plus its paginator.
 */
package cysavia

import com.google.gson.annotations.SerializedName

import com.torsavio.hse28_2.serviceaptment.model.syrolio.ListingPaginator2

/**
 * The keys "Items" and "ListingPaginator" must match case exactly. A missing
 * setForceMobilePagination key leaves false.
 */
data class CysaViaResult(
    @SerializedName("Items")
    val items: List<CysaViaItem>?,
    @SerializedName("ListingPaginator")
    val listingPaginator: ListingPaginator2?,
    @SerializedName("pageLimit")
    private val pageLimit: String?,
    @SerializedName("setForceMobilePagination")
    private val setForceMobilePagination: Boolean,
    @SerializedName("showHtml")
    private val showHtml: String?
)
