/*
 * Maps a document record from JSON for Gson, with keys that mix snake_case names and capitalized
 * names such as User and CustomerCompany. Through docdataArr it leads to DocdataArr, whose items
 * are Item records that again carry a Document, so one response can nest these types several
 * levels deep.
 */
package app.billing

import com.google.gson.annotations.SerializedName

/**
 * Identifiers, dates and counts are all read as strings, and docdata stays a plain string beside
 * the parsed docdataArr. Gson does not enforce Kotlin non-null types, so a missing key leaves such
 * a property null.
 */
data class Document(
    @SerializedName("customer_address")
    val customerAddress: String,
    @SerializedName("CustomerCompany")
    val customerCompany: Any?,
    @SerializedName("customer_name")
    val customerName: String,
    @SerializedName("docdata")
    val docdata: String,
    @SerializedName("docdata_arr")
    val docdataArr: DocdataArr,
    @SerializedName("docdate")
    val docdate: String,
    @SerializedName("docemailsent")
    val docemailsent: String,
    @SerializedName("docid")
    val docid: String,
    @SerializedName("docrefnumber")
    val docrefnumber: String,
    @SerializedName("docrefprefix")
    val docrefprefix: String,
    @SerializedName("doctype")
    val doctype: String,
    @SerializedName("docusecount")
    val docusecount: String,
    @SerializedName("docuserid")
    val docuserid: String,
    @SerializedName("docversion")
    val docversion: String,
    @SerializedName("User")
    val user: User
)
