/*
 * Pairs a display title with a URL, both read from JSON by Gson.
 */
package app.valuation

import com.google.gson.annotations.SerializedName

data class BankReferenceLink(
    @SerializedName("title")
    val title: String?,
    @SerializedName("url")
    val url: String?
)
