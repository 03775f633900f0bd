/*
 * Models one document record as Gson reads it: metadata and customer fields are strings, while the
 * CustomerCompany, User and docdata_arr keys hold nested JSON objects that Gson maps onto
 * CustomerCompany, User and DocdataArr in turn.
 */
package user

import app.forms.CustomerCompany
import app.user.User
import com.google.gson.annotations.SerializedName

/**
 * Key matching is exact and case-sensitive, so the capitalised CustomerCompany and User keys and
 * the camelCase docDownloadFileName key must stay as written. docdata is a plain string kept
 * alongside the separately parsed docdata_arr object.
 */
data class Document(
    @SerializedName("customer_address")
    var customerAddress: String,
    @SerializedName("CustomerCompany")
    var customerCompany: CustomerCompany,
    @SerializedName("customer_contact_email")
    var customerContactEmail: String,
    @SerializedName("customer_contact_name")
    var customerContactName: String,
    @SerializedName("customer_contact_phone")
    var customerContactPhone: String,
    @SerializedName("customer_fax")
    var customerFax: String,
    @SerializedName("customer_name")
    var customerName: String,
    @SerializedName("docDownloadFileName")
    var docDownloadFileName: String,
    @SerializedName("docdata")
    var docdata: String,
    @SerializedName("docdata_arr")
    var docdataArr: DocdataArr,
    @SerializedName("docdate")
    var docdate: String,
    @SerializedName("docemailsent")
    var docemailsent: String,
    @SerializedName("docid")
    var docid: String,
    @SerializedName("docrefnumber")
    var docrefnumber: String,
    @SerializedName("docrefprefix")
    var docrefprefix: String,
    @SerializedName("doctype")
    var doctype: String,
    @SerializedName("docusecount")
    var docusecount: String,
    @SerializedName("docuserid")
    var docuserid: String,
    @SerializedName("docversion")
    var docversion: String,
    @SerializedName("User")
    var user: User
)
