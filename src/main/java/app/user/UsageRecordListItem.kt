/*
 * Describes one row of a user's usage record list, read by Gson from JSON, with the "Invoice" key
 * parsed into a full nested Invoice through that class's own field mapping.
 */
package app.user

import com.google.gson.annotations.SerializedName

/**
 * Fields with a detail_ key are public, while the nested invoice, invoice_id and PaymentCarts are
 * private and so reachable only inside this class. Prices and ratios arrive as strings and are not
 * parsed into numbers here.
 */
data class UsageRecordListItem(
    @SerializedName("detail_cash_coupon_total_used")
    val detailCashCouponTotalUsed: String,
    @SerializedName("detail_cash_coupon_total_used_ratio")
    val detailCashCouponTotalUsedRatio: String,
    @SerializedName("detail_invoice_date")
    val detailInvoiceDate: String,
    @SerializedName("detail_invoice_no")
    val detailInvoiceNo: String,
    @SerializedName("detail_is_debug")
    val detailIsDebug: Boolean,
    @SerializedName("detail_order_items")
    val detailOrderItems: List<String>,
    @SerializedName("detail_paid_price")
    val detailPaidPrice: String,
    @SerializedName("detail_pdf_download_path")
    val detailPdfDownloadPath: String,
    @SerializedName("detail_total_price_include_cash_coupon")
    val detailTotalPriceIncludeCashCoupon: String,
    @SerializedName("detail_user_id")
    val detailUserId: String,
    @SerializedName("Invoice")
    private val invoice: Invoice,
    @SerializedName("invoice_id")
    private val invoiceId: String,
    @SerializedName("PaymentCarts")
    private val paymentCarts: List<Any>,
    @SerializedName("detail_username")
    val detailUsername: String
)
