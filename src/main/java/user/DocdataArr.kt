/*
 * Carries the invoice part of a document as parsed by Gson, with each property bound to its JSON
 * key through SerializedName.
 */
package user

import com.google.gson.annotations.SerializedName

/**
 * invoiceCompany is the only Int, so its JSON value must parse as an integer or deserialization
 * fails. items is List<Any>, so Gson turns each object element into a map and each number into a
 * Double.
 */
data class DocdataArr(
    @SerializedName("invoice_address")
    var invoiceAddress: String,
    @SerializedName("invoice_amount")
    var invoiceAmount: String,
    @SerializedName("invoice_company")
    var invoiceCompany: Int,
    @SerializedName("invoice_currency")
    var invoiceCurrency: String,
    @SerializedName("invoice_desc")
    var invoiceDesc: String,
    @SerializedName("invoice_done")
    var invoiceDone: String,
    @SerializedName("invoice_id")
    var invoiceId: String,
    @SerializedName("invoice_name")
    var invoiceName: String,
    @SerializedName("invoice_paidtime")
    var invoicePaidtime: String,
    @SerializedName("invoice_paymethod_desc")
    var invoicePaymethodDesc: String,
    @SerializedName("invoice_prefixcode")
    var invoicePrefixcode: String,
    @SerializedName("items")
    var items: List<Any>,
    @SerializedName("notices")
    var notices: List<String>
)
