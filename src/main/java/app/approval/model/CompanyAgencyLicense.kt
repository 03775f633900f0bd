/*
 * Gson record of an identifier and a Rule list, matched by the keys identifier and rules.
 */
package app.approval.model

import app.contact.Rule
import com.google.gson.annotations.SerializedName

data class CompanyAgencyLicense(
    @SerializedName("identifier")
    val identifier: String,
    @SerializedName("rules")
    val rules: List<Rule>
)
