/*
 * Holds one approval record decoded from JSON by Gson. Each constructor property is bound to its
 * wire key through @SerializedName, so a Kotlin property can be renamed freely, but the annotation
 * string must match the payload exactly.
 */
package app.approval.model

import com.google.gson.annotations.SerializedName

/**
 * Every property except the three alert flags and attachItems is a String, so values such as
 * approvalId or approvalChangeJson stay raw and are not parsed here. Key matching is
 * case-sensitive, so "Attach_items" must keep its capital A. With default Gson settings, each
 * attachItems element arrives as a map, list, String, Boolean or Double, so a JSON 3 reads back as
 * 3.0.
 */
data class ApprovalCase(
    @SerializedName("action_approval_comment_to_user")
    val actionApprovalCommentToUser: String,
    @SerializedName("action_approval_internal_remark")
    val actionApprovalInternalRemark: String,
    @SerializedName("action_approval_status")
    val actionApprovalStatus: String,
    @SerializedName("approval_adminid")
    val approvalAdminid: String,
    @SerializedName("approval_alert_user")
    val approvalAlertUser: String,
    @SerializedName("approval_alert_user_email")
    val approvalAlertUserEmail: Boolean,
    @SerializedName("approval_alert_user_sms")
    val approvalAlertUserSms: Boolean,
    @SerializedName("approval_alert_user_whatsapp")
    val approvalAlertUserWhatsapp: Boolean,
    @SerializedName("approval_application")
    val approvalApplication: String,
    @SerializedName("approval_byuserid")
    val approvalByuserid: String,
    @SerializedName("approval_change_json")
    val approvalChangeJson: String,
    @SerializedName("approval_comment_to_user")
    val approvalCommentToUser: String,
    @SerializedName("approval_create")
    val approvalCreate: String,
    @SerializedName("approval_finish")
    val approvalFinish: String,
    @SerializedName("approval_id")
    val approvalId: String,
    @SerializedName("approval_internal_remark")
    val approvalInternalRemark: String,
    @SerializedName("approval_ip")
    val approvalIp: String,
    @SerializedName("approval_item")
    val approvalItem: String,
    @SerializedName("approval_newitem")
    val approvalNewitem: String,
    @SerializedName("approval_nochange")
    val approvalNochange: String,
    @SerializedName("approval_parentid")
    val approvalParentid: String,
    @SerializedName("approval_referenceid")
    val approvalReferenceid: String,
    @SerializedName("approval_status")
    val approvalStatus: String,
    @SerializedName("approval_status_rendered")
    val approvalStatusRendered: String,
    @SerializedName("approval_touch")
    val approvalTouch: String,
    @SerializedName("Attach_items")
    val attachItems: List<Any>
)
