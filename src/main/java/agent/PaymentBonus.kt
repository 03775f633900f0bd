/*
 * Groups a key and a name with a list of PaymentBonusValue entries.
 */
package agent

import com.google.gson.annotations.SerializedName

data class PaymentBonus(
    @SerializedName("key")
    val key: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: List<PaymentBonusValue>
)
