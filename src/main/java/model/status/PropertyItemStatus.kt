/*
 * Gson model of a property item's display and workflow status. The admin-hold and show flags
 * arrive as strings, while the approval and payment waiting flags arrive as Ints. Owner status
 * comes both as an HTML string and as a list of OwnerStatusPair.
 */
package model.status

import com.google.gson.annotations.SerializedName

/**
 * Fields typed List<Any> receive Gson's generic maps or primitives rather than typed objects.
 */
data class PropertyItemStatus(
    @SerializedName("isAdminHold")
    var isAdminHold: String,
    @SerializedName("isShow")
    var isShow: String,
    @SerializedName("isWaitingApproval")
    var isWaitingApproval: Int,
    @SerializedName("isWaitingApprovalDebut")
    var isWaitingApprovalDebut: Int,
    @SerializedName("isWaitingPayment")
    var isWaitingPayment: Int,
    @SerializedName("isWaitingPaymentDebut")
    var isWaitingPaymentDebut: Int,
    @SerializedName("nonShowReasons")
    var nonShowReasons: List<Any>,
    @SerializedName("ownerNonPaymentHtml")
    var ownerNonPaymentHtml: String,
    @SerializedName("ownerNonPaymentPairs")
    var ownerNonPaymentPairs: List<Any>,
    @SerializedName("ownerStatusHtml")
    var ownerStatusHtml: String,
    @SerializedName("ownerStatusPairs")
    var ownerStatusPairs: List<OwnerStatusPair>
)
