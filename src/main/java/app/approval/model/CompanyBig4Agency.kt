/*
 * Identifier-plus-rules record like CompanyAddress, kept as its own type for Gson binding.
 */
package app.approval.model

import app.contact.Rule
import com.google.gson.annotations.SerializedName

data class CompanyBig4Agency(
    @SerializedName("identifier")
    val identifier: String,
    @SerializedName("rules")
    val rules: List<Rule>
)
