/*
 * Decodes one entry of ValidateItems: an identifier string and an untyped JSON rules list.
 */
package app.plan

import com.google.gson.annotations.SerializedName

data class ContactAgencyPersonalNumber(
    @SerializedName("identifier")
    private val identifier: String,
    @SerializedName("rules")
    private val rules: List<Any>
)
