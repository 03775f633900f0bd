/*
 * Carries three message strings read from snake_case JSON keys, one of them renamed to
 * agencyRejectMsg.
 */
package app.contact

import com.google.gson.annotations.SerializedName

/**
 * Only toString is replaced, while equals, hashCode and copy are still generated from all three
 * properties.
 */
data class Notes2(
    @SerializedName("approval_required_notes")
    val approvalRequiredNotes: String,
    @SerializedName("centaline_reject_msg")
    val agencyRejectMsg: String,
    @SerializedName("no_company_exist_notes")
    val noCompanyExistNotes: String
) {
    // Printed under the name "Notes" rather than the class name
    override fun toString(): String =
        "Notes(approvalRequiredNotes=$approvalRequiredNotes, agencyRejectMsg=$agencyRejectMsg, noCompanyExistNotes=$noCompanyExistNotes)"
}
