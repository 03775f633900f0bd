/*
 * Gson maps the JSON keys text and count into two String fields.
 */
package ui

import com.google.gson.annotations.SerializedName

data class CatRent(
    @SerializedName("text")
    val text: String,
    @SerializedName("count")
    val count: String
)
