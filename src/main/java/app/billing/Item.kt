/*
 * Maps one billing entry from JSON for Gson, pairing each property with the key named in its
 * annotation. An Item carries invoice fields, a User, a nested Document and a list of SubItem
 * entries. Further Items may appear through that Document and its DocdataArr, so parsing recurses
 * down the tree. Amounts, timestamps and flags such as invoiceDone and invoiceVoid arrive as
 * strings, while debug, isDebug and isFileAvailable are booleans.
 */
package app.billing

import com.google.gson.annotations.SerializedName

/**
 * invoiceId and invoice_id are different JSON keys and fill two separate properties, invoiceId and
 * invoice_Id, so a response may set one, both or neither. Untyped members such as formData,
 * invoiceRefund, InvoiceItems and InvoiceOrders get Gson's generic forms: objects become maps and
 * every number becomes a Double. Gson skips Kotlin's null checks, so a missing key leaves a String
 * null, an Int at 0 and a Boolean false.
 */
data class Item(
    @SerializedName("amount")
    val amount: String,
    @SerializedName("amountDesc")
    val amountDesc: String,
    @SerializedName("CustomerCompany")
    val customerCompany: Any?,
    @SerializedName("debug")
    val debug: Boolean,
    @SerializedName("Document")
    val document: Document,
    @SerializedName("form_data")
    val formData: Any?,
    @SerializedName("invoice_address")
    val invoiceAddress: String,
    @SerializedName("invoice_amount")
    val invoiceAmount: String,
    @SerializedName("invoice_company")
    val invoiceCompany: Int,
    @SerializedName("invoice_createdtime")
    val invoiceCreatedtime: String,
    @SerializedName("invoice_currency")
    val invoiceCurrency: String,
    @SerializedName("invoiceDate")
    val invoiceDate: String,
    @SerializedName("invoice_desc")
    val invoiceDesc: String,
    @SerializedName("invoice_done")
    val invoiceDone: String,
    @SerializedName("invoice_emails")
    val invoiceEmails: String,
    @SerializedName("invoice_fax")
    val invoiceFax: String,
    @SerializedName("invoiceId")
    val invoiceId: String,
    @SerializedName("invoice_id")
    val invoice_Id: String,
    @SerializedName("InvoiceItems")
    val invoiceItems: List<Any>,
    @SerializedName("invoice_name")
    val invoiceName: Any?,
    @SerializedName("InvoiceOrders")
    val invoiceOrders: List<Any>,
    @SerializedName("invoice_paidtime")
    val invoicePaidtime: String,
    @SerializedName("invoice_paymethod")
    val invoicePaymethod: String,
    @SerializedName("invoice_platform")
    val invoicePlatform: String,
    @SerializedName("invoice_prefixcode")
    val invoicePrefixcode: String,
    @SerializedName("invoice_qb_synctime")
    val invoiceQbSynctime: String,
    @SerializedName("InvoiceRefund")
    val invoiceRefund: Any?,
    @SerializedName("invoice_remark_admin")
    val invoiceRemarkAdmin: String,
    @SerializedName("invoice_servicecharge")
    val invoiceServicecharge: String,
    @SerializedName("invoice_tel")
    val invoiceTel: String,
    @SerializedName("invoice_transaction_id")
    val invoiceTransactionId: String,
    @SerializedName("invoice_type")
    val invoiceType: String,
    @SerializedName("invoice_updatedtime")
    val invoiceUpdatedtime: String,
    @SerializedName("invoice_user")
    val invoiceUser: String,
    @SerializedName("invoice_var_log")
    val invoiceVarLog: String,
    @SerializedName("invoice_void")
    val invoiceVoid: String,
    @SerializedName("isDebug")
    val isDebug: Boolean,
    @SerializedName("invoiceDownloadUrl")
    val invoiceDownloadUrl: String,
    @SerializedName("invoiceDownloadFilename")
    val invoiceDownloadFilename: String,
    @SerializedName("isFileAvailable")
    val isFileAvailable: Boolean,
    @SerializedName("payDate")
    val payDate: String,
    @SerializedName("paymethMethod")
    val paymethMethod: String,
    @SerializedName("subItems")
    val subItems: List<SubItem>,
    @SerializedName("User")
    val user: User
)
