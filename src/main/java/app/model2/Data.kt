/*
 * Gson model for an id and name pair, both read as strings.
 */
package app.model2

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
)
