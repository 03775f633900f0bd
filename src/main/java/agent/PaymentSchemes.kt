/*
 * Gson model for a keyed, named group of PaymentScheme entries.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * Only the value list is readable from outside.
 */
data class PaymentSchemes(
    @SerializedName("key")
    private val key: String,
    @SerializedName("name")
    private val name: String,
    @SerializedName("value")
    val value: List<PaymentScheme>
)
