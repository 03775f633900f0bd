/*
 * Pairs one page of listing items with its paginator, as parsed by Gson.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

data class Results2(
    @SerializedName("Items")
    val items: List<SyroLioItemListItem>,
    @SerializedName("ListingPaginator")
    val listingPaginator: ListingPaginator2
) {
    /**
     * Labels the output Results, not Results2, when logging.
     */
    override fun toString(): String {
        return "Results(items=" + items + ", listingPaginator=" + listingPaginator + ")"
    }
}
