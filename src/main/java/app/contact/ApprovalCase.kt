/*
 * Holds one approval record as Gson reads it from JSON, with each property bound to its snake_case
 * key by @SerializedName rather than by its Kotlin name. Every property is private, so outside
 * code sees them only through the generated toString, equals and hashCode.
 */
package app.contact

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection and skips Kotlin's null checks, so a missing key leaves a
 * non-null String or attachItems null, while the three alert Booleans fall back to false.
 * approvalChangeJson stays a raw string and is not parsed any further here. approvalParentid and
 * the attachItems entries take whatever JSON shape arrives, and Gson's Object adapter turns it
 * into a String, Double, Boolean, list or map.
 */
data class ApprovalCase(
    @SerializedName("action_approval_comment_to_user")
    private val actionApprovalCommentToUser: String,
    @SerializedName("action_approval_internal_remark")
    private val actionApprovalInternalRemark: String,
    @SerializedName("action_approval_status")
    private val actionApprovalStatus: String,
    @SerializedName("approval_adminid")
    private val approvalAdminid: String?,
    @SerializedName("approval_alert_user")
    private val approvalAlertUser: String?,
    @SerializedName("approval_alert_user_email")
    private val approvalAlertUserEmail: Boolean,
    @SerializedName("approval_alert_user_sms")
    private val approvalAlertUserSms: Boolean,
    @SerializedName("approval_alert_user_whatsapp")
    private val approvalAlertUserWhatsapp: Boolean,
    @SerializedName("approval_application")
    private val approvalApplication: String?,
    @SerializedName("approval_byuserid")
    private val approvalByuserid: String?,
    @SerializedName("approval_change_json")
    private val approvalChangeJson: String?,
    @SerializedName("approval_comment_to_user")
    private val approvalCommentToUser: String?,
    @SerializedName("approval_create")
    private val approvalCreate: String?,
    @SerializedName("approval_finish")
    private val approvalFinish: String?,
    @SerializedName("approval_id")
    private val approvalId: String?,
    @SerializedName("approval_internal_remark")
    private val approvalInternalRemark: String?,
    @SerializedName("approval_ip")
    private val approvalIp: String?,
    @SerializedName("approval_item")
    private val approvalItem: String?,
    @SerializedName("approval_newitem")
    private val approvalNewitem: String?,
    @SerializedName("approval_nochange")
    private val approvalNochange: String?,
    @SerializedName("approval_parentid")
    private val approvalParentid: Any?,
    @SerializedName("approval_referenceid")
    private val approvalReferenceid: String?,
    @SerializedName("approval_status")
    private val approvalStatus: String?,
    @SerializedName("approval_status_rendered")
    private val approvalStatusRendered: String,
    @SerializedName("approval_touch")
    private val approvalTouch: String?,
    @SerializedName("Attach_items")
    private val attachItems: List<Any>
)
