/*
 * Gson model of a contact form record in which every property is nullable. Two nested PicForm
 * objects, one for identity and one for address pictures, are parsed from the same JSON.
 */
package form

import com.google.gson.annotations.SerializedName

/**
 * The null default on approvalStatus applies only when Kotlin code calls this constructor
 * directly. Gson bypasses it, so a missing key leaves approvalStatus null, as it does every other
 * absent key.
 */
data class FormData(
    @SerializedName("contact_approvalid")
    val contactApprovalid: Int?,
    @SerializedName("contact_id")
    val contactId: Int?,
    @SerializedName("contact_init_approval_status")
    val contactInitApprovalStatus: String?,
    @SerializedName("contact_manid")
    val contactManid: Int?,
    @SerializedName("contact_mode")
    val contactMode: String?,
    @SerializedName("contact_name")
    val contactName: String?,
    @SerializedName("contact_name_eng")
    val contactNameEng: String?,
    @SerializedName("contact_status")
    val contactStatus: String?,
    @SerializedName("contact_userid")
    val contactUserid: Int?,
    @SerializedName("identityPicForm")
    val identityPicForm: PicForm?,
    @SerializedName("addressPicForm")
    val addressPicForm: PicForm?,
    @SerializedName("is_need_approval")
    val isNeedApproval: Boolean?,
    @SerializedName("mode")
    val mode: String?,
    @SerializedName("statusDesc")
    val statusDesc: String?,
    @SerializedName("approvalStatus")
    val approvalStatus: String? = null
)
