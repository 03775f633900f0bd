/*
 * Gson record pairing an identifier string with its list of Rule entries.
 */
package app.approval.model

import app.contact.Rule
import com.google.gson.annotations.SerializedName

data class CompanyAddress(
    @SerializedName("identifier")
    val identifier: String,
    @SerializedName("rules")
    val rules: List<Rule>
)
