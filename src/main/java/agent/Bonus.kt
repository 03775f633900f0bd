/*
 * Gson-mapped bonus entry: a key and name with its list of bonus values.
 */
package agent

import com.google.gson.annotations.SerializedName

data class Bonus(
    @SerializedName("key")
    val key: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: List<PaymentSchemesBonusValue>
)
