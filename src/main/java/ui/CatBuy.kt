package ui

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON keys named in SerializedName; the fields are private, so nothing outside the
 * class reads them.
 */
data class CatBuy(
    @SerializedName("text")
    private val text: String,
    @SerializedName("count")
    private val count: String
)
