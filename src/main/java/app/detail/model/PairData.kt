/*
 * Maps one name and value string pair; both fields are read-only after parsing.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

data class PairData(
    @SerializedName("name")
    val name: String?,
    @SerializedName("value")
    val value: String?,

)
