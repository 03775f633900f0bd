/*
 * Gson model that pairs a private identifier string with a public list of Rule entries.
 */
package app.contact

import com.google.gson.annotations.SerializedName

data class ContactAgencyPersonalNumber(
    @SerializedName("identifier")
    private val identifier: String,
    @SerializedName("rules")
    val rules: List<Rule>
)
