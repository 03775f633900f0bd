/*
 * Describes one order item read from JSON by Gson, with each property bound to its JSON key
 * through SerializedName.
 */
package app.purchase

import com.google.gson.annotations.SerializedName

/**
 * Gson fills notices without a type, so its entries come back as maps, lists, strings or Doubles,
 * while propertyPackageUsage is read as a nested object.
 */
data class OrderItem(
	@SerializedName("desc") val desc: String,
	@SerializedName("desc_url") val descUrl: String,
	@SerializedName("descHtml") val descHtml: String,
	@SerializedName("match_application") val matchApplication: String,
	@SerializedName("match_id") val matchId: String,
	@SerializedName("match_item_id") val matchItemId: String,
	@SerializedName("match_oid") val matchOid: String,
	@SerializedName("notices") val notices: List<Any>,
	@SerializedName("orderApplication") val orderApplication: String,
	@SerializedName("PropertyPackageUsage") val propertyPackageUsage: PropertyPackageUsage
)
