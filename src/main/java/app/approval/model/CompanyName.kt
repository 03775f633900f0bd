/*
 * Gson record pairing the identifier key with a list of Rule objects.
 */
package app.approval.model

import app.contact.Rule
import com.google.gson.annotations.SerializedName

data class CompanyName(
    @SerializedName("identifier")
    val identifier: String,
    @SerializedName("rules")
    val rules: List<Rule>
)
