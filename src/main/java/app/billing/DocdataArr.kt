/*
 * Describes an invoice's data block for Gson, which fills each property from the JSON key named in
 * its SerializedName annotation. Its items list holds Item records, and each of those carries its
 * own Document.
 */
package app.billing

import com.google.gson.annotations.SerializedName

/**
 * notices and invoiceName are untyped, so Gson fills them with its generic forms: maps for
 * objects, lists, strings or Double numbers.
 */
data class DocdataArr(
    @SerializedName("invoice_address")
    val invoiceAddress: String,
    @SerializedName("invoice_amount")
    val invoiceAmount: String,
    @SerializedName("invoice_company")
    val invoiceCompany: Int,
    @SerializedName("invoice_currency")
    val invoiceCurrency: String,
    @SerializedName("invoice_desc")
    val invoiceDesc: String,
    @SerializedName("invoice_done")
    val invoiceDone: String,
    @SerializedName("invoice_id")
    val invoiceId: String,
    @SerializedName("invoice_name")
    val invoiceName: Any?,
    @SerializedName("invoice_prefixcode")
    val invoicePrefixcode: String,
    @SerializedName("items")
    val items: List<Item>,
    @SerializedName("notices")
    val notices: List<Any>
)
