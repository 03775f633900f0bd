/*
 * Gson-mapped price list; value is a var, so the parsed list can be reassigned afterwards.
 */
package agent

import com.google.gson.annotations.SerializedName

data class PriceList(
    @SerializedName("html_result")
    val htmlResult: List<Any>,
    @SerializedName("key")
    val key: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    var value: List<PriceListValue>
)
