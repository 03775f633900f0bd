/*
 * Gson model of a floor option, with its id, name and value all kept as strings.
 */
package app.model2

import com.google.gson.annotations.SerializedName

data class Floor(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: String
)
