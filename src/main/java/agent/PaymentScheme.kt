/*
 * Gson-mapped payment scheme holding a bonus, limitation, id, name, percentage and list of terms;
 * percentage stays a String exactly as received.
 */
package agent

import com.google.gson.annotations.SerializedName

data class PaymentScheme(
    @SerializedName("bonus")
    val bonus: Bonus,
    @SerializedName("limitation")
    val limitation: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("percentage")
    val percentage: String,
    @SerializedName("terms")
    val terms: List<Term>
) {
    /**
     * Output is labeled PaymentSchemesValue, and the nested bonus and terms print through their
     * own toString.
     */
    override fun toString(): String =
        "PaymentSchemesValue(bonus=$bonus, limitation=$limitation, id=$id, name=$name, percentage=$percentage, terms=$terms)"
}
