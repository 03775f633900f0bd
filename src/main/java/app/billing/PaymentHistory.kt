package app.billing

import com.google.gson.annotations.SerializedName

/** Billing & payment history listing. */

data class PaymentHistory(

	@field:SerializedName("Items") val items: List<Item>,
	@field:SerializedName("ListingPaginator") val listingPaginator: ListingPaginator,
	@field:SerializedName("pageLimit") val pageLimit: String,
	@field:SerializedName("showHtml") val showHtml: String?,
	@field:SerializedName("unpaiditem") val unpaiditem: Boolean
)
