/*
 * Mirrors CompanyName field for field, yet equality never holds across the two classes.
 */
package app.approval.model

import app.contact.Rule
import com.google.gson.annotations.SerializedName

data class CompanyNameEng(
    @SerializedName("identifier")
    val identifier: String,
    @SerializedName("rules")
    val rules: List<Rule>
)
