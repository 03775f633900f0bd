/*
 * Shaped like CompanyAddress but a separate type, so instances never compare equal.
 */
package app.approval.model

import app.contact.Rule
import com.google.gson.annotations.SerializedName

data class CompanyAddressEng(
    @SerializedName("identifier")
    val identifier: String,
    @SerializedName("rules")
    val rules: List<Rule>
)
