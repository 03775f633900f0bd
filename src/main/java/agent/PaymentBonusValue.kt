/*
 * Describes one payment bonus by id, name, description, limitation, percentage and show_scheme_id.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * All six fields are Strings, percentage included; Gson turns a JSON 10 into the text "10", not a
 * number.
 */
data class PaymentBonusValue(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("limitation")
    val limitation: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("percentage")
    val percentage: String,
    @SerializedName("show_scheme_id")
    val showSchemeId: String
)
