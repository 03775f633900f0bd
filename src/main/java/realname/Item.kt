/*
 * Carries one contact entry of the real-name data, parsed by Gson from snake_case JSON keys into
 * camelCase properties.
 */
package realname

import app.picture.PicDetail2
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a missing or null key leaves it null rather than failing the
 * parse; only contactId and contactStatus are public, and callers see nothing else of the entry,
 * including the PicDetail2 picture fields.
 */
data class Item(
    @SerializedName("contact_address_filename")
    private val contactAddressFilename: String?,
    @SerializedName("contact_address_pic")
    private val contactAddressPic: PicDetail2?,
    @SerializedName("contact_approvalid")
    private val contactApprovalid: String?,
    @SerializedName("contact_id")
    val contactId: String?,
    @SerializedName("contact_identity_filename")
    private val contactIdentityFilename: String?,
    @SerializedName("contact_identity_pic")
    private val contactIdentityPic: PicDetail2?,
    @SerializedName("contact_init_approval_status")
    private val contactInitApprovalStatus: String?,
    @SerializedName("contact_manid")
    private val contactManid: String?,
    @SerializedName("contact_mode")
    private val contactMode: String?,
    @SerializedName("contact_name")
    private val contactName: String?,
    @SerializedName("contact_name_eng")
    private val contactNameEng: String?,
    @SerializedName("contact_status")
    val contactStatus: String?,
    @SerializedName("contact_userid")
    private val contactUserid: String?
)
