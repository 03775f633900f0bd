package ui

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON keys named in SerializedName; count stays a String exactly as received.
 */
data class CatBuy(
    @SerializedName("text")
    val text: String,
    @SerializedName("count")
    val count: String
)
