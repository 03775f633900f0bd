/*
 * Matches ContactPhone1 field for field, and Gson fills each property from the identifier and
 * rules keys.
 */
package app.contact

import com.google.gson.annotations.SerializedName

data class ContactPhone2(
    @SerializedName("identifier")
    private val identifier: String,
    @SerializedName("rules")
    private val rules: List<Rule>
)
