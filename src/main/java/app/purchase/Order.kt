/*
 * Holds an order as Gson maps it from the JSON keys named in each SerializedName. It ties the
 * invoice ID and the total to the line items, the payment vendors, a test card for debug payments
 * and the user's cash coupon limits, along with the nested coupon ratio check result.
 */
package app.purchase

import com.google.gson.annotations.SerializedName

/**
 * The server keys mix snake_case, camelCase and leading capitals, so each annotation must match
 * its key exactly; a property can be renamed only if its annotation stays. dEBUGPAYMENT and
 * isOversea arrive as Int values, not Booleans.
 */
data class Order(
    @SerializedName("BaseError")
    val baseError: Any?,
    @SerializedName("DEBUG_PAYMENT")
    val dEBUGPAYMENT: Int,
    @SerializedName("debugTestingCreditCard")
    val debugTestingCreditCard: DebugTestingCreditCard,
    @SerializedName("isOversea")
    val isOversea: Int,
    @SerializedName("newInvoiceId")
    val newInvoiceId: String,
    @SerializedName("note_creditcard_payment")
    val noteCreditcardPayment: String,
    @SerializedName("onlinepaymentVendor")
    val onlinepaymentVendor: String,
    @SerializedName("OrderDetails")
    val orderDetails: List<OrderDetail>,
    @SerializedName("otherOnlinePaymentVendors")
    val otherOnlinePaymentVendors: List<Any>,
    @SerializedName("totalAmountDesc")
    val totalAmountDesc: String,
    @SerializedName("totalAmountHKD")
    val totalAmountHKD: Int,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("partial_payment")
    val partialPayment: Boolean,
    @SerializedName("partial_payment_amount")
    val partial_payment_amount: Int,
    @SerializedName("userCashCouponAmount")
    val userCashCouponAmount: Int,
    @SerializedName("userCanUseMaxCashCouponAmount")
    val userCanUseMaxCashCouponAmount: Int,
    @SerializedName("userMaxCashCouponRatio")
    val userMaxCashCouponRatio: String,
    @SerializedName("userMaxCashCouponError_str")
    val userMaxCashCouponError_str: String,
    @SerializedName("userMaxCashCouponErrorWithReset_str")
    val userMaxCashCouponErrorWithReset_str: String,
    @SerializedName("show_ResetCouponBtn")
    val showResetCouponBtn: Boolean,
    @SerializedName("CashCouponUserRatioChecking")
    val cashCouponUserRatioChecking: CashCouponCheck?,
    @SerializedName("can_use_cashcoupon_before_submit_str")
    val can_use_cashcoupon_before_submit_str: String
)
