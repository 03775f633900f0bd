/*
 * Holds one invoice as read from JSON by Gson, which matches each key to the field whose
 * SerializedName carries that exact string. The Kotlin property names can therefore change freely,
 * but the annotation strings cannot. Nested objects under "CustomerCompany", "Document" and "User"
 * are parsed into their own classes. The lists and form_data are declared with Any, so Gson fills
 * them with its generic maps, lists, strings, doubles and booleans rather than typed items. Every
 * property is a private val, so once built the object is not changed and its values are reachable
 * only from inside the class.
 */
package app.user

import app.forms.CustomerCompany
import com.google.gson.annotations.SerializedName
import user.Document

/**
 * Gson sets these fields by reflection, and without a registered instance creator it does not run
 * this constructor. A key missing from the JSON, or sent as null, then leaves a field null even
 * though its Kotlin type is non-null, and reading it later can throw. Most amounts and times are
 * kept as strings, but amount, invoice_amount_outstanding, invoice_company and
 * InvoicePayments_done are Int, so a fractional or non-numeric value there makes parsing fail. The
 * keys debug and isDebug fill separate fields. As a data class, its generated toString prints
 * every field, including addresses, emails and telephone.
 */
data class Invoice(
    @SerializedName("amount")
    private val amount: Int,
    @SerializedName("amountDesc")
    private val amountDesc: String,
    @SerializedName("CustomerCompany")
    private val customerCompany: CustomerCompany,
    @SerializedName("debug")
    private val debug: Boolean,
    @SerializedName("Document")
    private val document: Document,
    @SerializedName("form_data")
    private val formData: Any?,
    @SerializedName("invoice_address")
    private val invoiceAddress: String,
    @SerializedName("invoice_amount")
    private val invoiceAmount: String,
    @SerializedName("invoice_amount_afterdiscount")
    private val invoiceAmountAfterdiscount: String,
    @SerializedName("invoice_amount_outstanding")
    private val invoiceAmountOutstanding: Int,
    @SerializedName("invoice_card_countrycode")
    private val invoiceCardCountrycode: String,
    @SerializedName("invoice_company")
    private val invoiceCompany: Int,
    @SerializedName("invoice_createdtime")
    private val invoiceCreatedtime: String,
    @SerializedName("invoice_currency")
    private val invoiceCurrency: String,
    @SerializedName("invoiceDate")
    private val invoiceDate: String,
    @SerializedName("invoice_desc")
    private val invoiceDesc: String,
    @SerializedName("invoice_discount")
    private val invoiceDiscount: String,
    @SerializedName("invoice_done")
    private val invoiceDone: String,
    @SerializedName("invoiceDownloadFilename")
    private val invoiceDownloadFilename: String,
    @SerializedName("invoiceDownloadUrl")
    private val invoiceDownloadUrl: String,
    @SerializedName("invoice_emails")
    private val invoiceEmails: String,
    @SerializedName("invoice_fax")
    private val invoiceFax: String,
    @SerializedName("invoice_id")
    private val invoiceId: String,
    @SerializedName("InvoiceItems")
    private val invoiceItems: List<Any>,
    @SerializedName("invoice_name")
    private val invoiceName: String,
    @SerializedName("invoice_oldinvoiceno")
    private val invoiceOldinvoiceno: String,
    @SerializedName("InvoiceOrders")
    private val invoiceOrders: List<Any>,
    @SerializedName("invoice_paidtime")
    private val invoicePaidtime: String,
    @SerializedName("invoice_payment_qb_id")
    private val invoicePaymentQbId: String,
    @SerializedName("invoice_payment_qb_sync_require")
    private val invoicePaymentQbSyncRequire: String,
    @SerializedName("InvoicePayments")
    private val invoicePayments: List<Any>,
    @SerializedName("InvoicePayments_done")
    private val invoicePaymentsDone: Int,
    @SerializedName("invoice_paymethod")
    private val invoicePaymethod: String,
    @SerializedName("invoice_paymethod_desc")
    private val invoicePaymethodDesc: String,
    @SerializedName("invoice_platform")
    private val invoicePlatform: String,
    @SerializedName("invoice_prefixcode")
    private val invoicePrefixcode: String,
    @SerializedName("invoice_qb_id")
    private val invoiceQbId: String,
    @SerializedName("invoice_qb_sync_require")
    private val invoiceQbSyncRequire: String,
    @SerializedName("invoice_qb_synctime")
    private val invoiceQbSynctime: String,
    @SerializedName("InvoiceRefunds")
    private val invoiceRefunds: List<Any>,
    @SerializedName("invoice_remark_admin")
    private val invoiceRemarkAdmin: String,
    @SerializedName("invoice_servicecharge")
    private val invoiceServicecharge: String,
    @SerializedName("invoice_servicecharge_qb_id")
    private val invoiceServicechargeQbId: String,
    @SerializedName("invoice_settlement_date")
    private val invoiceSettlementDate: String,
    @SerializedName("invoice_tel")
    private val invoiceTel: String,
    @SerializedName("invoice_transaction_id")
    private val invoiceTransactionId: String,
    @SerializedName("invoice_type")
    private val invoiceType: String,
    @SerializedName("invoice_updatedtime")
    private val invoiceUpdatedtime: String,
    @SerializedName("invoice_user")
    private val invoiceUser: String,
    @SerializedName("invoice_var_log")
    private val invoiceVarLog: String,
    @SerializedName("invoice_void")
    private val invoiceVoid: String,
    @SerializedName("isDebug")
    private val isDebug: Boolean,
    @SerializedName("isFileAvailable")
    private val isFileAvailable: Boolean,
    @SerializedName("payDate")
    private val payDate: String,
    @SerializedName("paymethMethod")
    private val paymethMethod: String,
    @SerializedName("qbInvoiceId")
    private val qbInvoiceId: String,
    @SerializedName("subItems")
    private val subItems: List<Any>,
    @SerializedName("useNewDocVersion")
    private val useNewDocVersion: Boolean,
    @SerializedName("User")
    private val user: User
)
