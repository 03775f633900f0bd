/*
 * Gson maps the JSON Items array to items and the ListingPaginator object to listingPaginator.
 */
package app.transaction

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.serviceaptment.model.syrolio.ListingPaginator2

data class Results(@SerializedName("Items") val items: List<TransNewItem>,
                   @SerializedName("ListingPaginator") val listingPaginator: ListingPaginator2)
