/*
 * Holds the note texts of the real-name data, each mapped from its JSON key by Gson.
 */
package realname

import com.google.gson.annotations.SerializedName

/**
 * newRemind, editRemind and remark default to null in the Kotlin constructor; the first three must
 * be passed.
 */
data class Notes(
    @SerializedName("member_authn_add_notes_intro")
    val memberAuthnAddNotesIntro: String?,
    @SerializedName("member_authn_add_notes")
    val memberAuthnAddNotes: String?,
    @SerializedName("approval_required_notes")
    val approvalRequiredNotes: String?,
    @SerializedName("newRemind")
    val newRemind: String? = null,
    @SerializedName("editRemind")
    val editRemind: String? = null,
    @SerializedName("remark")
    val remark: String? = null
)
