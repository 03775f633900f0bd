/*
 * Gson model of an option holding id, name and value as strings.
 */
package app.model2

import com.google.gson.annotations.SerializedName

data class LandlordAgency(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: String
)
