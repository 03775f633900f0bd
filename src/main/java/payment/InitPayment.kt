package payment

import com.google.gson.annotations.SerializedName

/**
 * The payments due when a tenancy starts (property_agreement form_action refresh_init_payment):
 * one item per payment, its label and amount as the server words them.
 */
data class InitPayment(
    @SerializedName("items")
    val items: List<Item>
) {
    data class Item(
        @SerializedName("label")
        val label: String,
        @SerializedName("amount")
        val amount: String
    )
}
