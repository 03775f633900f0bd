/*
 * Gson model that keeps the identifier string private and exposes only its public list of Rule
 * entries.
 */
package app.contact

import com.google.gson.annotations.SerializedName

data class ContactName(
    @SerializedName("identifier")
    private val identifier: String,
    @SerializedName("rules")
    val rules: List<Rule>
)
