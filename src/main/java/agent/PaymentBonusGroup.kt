/*
 * Pairs a list of exclusion strings with PaymentBonusGroupValue entries, both decoded as given.
 */
package agent

import com.google.gson.annotations.SerializedName

data class PaymentBonusGroup(
    @SerializedName("exclusion")
    val exclusion: List<String>,
    @SerializedName("value")
    val value: List<PaymentBonusGroupValue>
)
