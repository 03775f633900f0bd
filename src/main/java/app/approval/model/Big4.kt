/*
 * Gson record of four JSON keys, with prohibit the only Boolean and the rest Strings.
 */
package app.approval.model

import com.google.gson.annotations.SerializedName

data class Big4(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("prohibit")
    val prohibit: Boolean,
    @SerializedName("value")
    val value: String
)
