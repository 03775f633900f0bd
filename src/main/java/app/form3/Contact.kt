/*
 * Holds one contact record that Gson reads from and writes to JSON, along with image data kept on
 * the client. Every property is a mutable, nullable var that defaults to null, so a contact can be
 * built empty and filled in step by step. Contact2 is only another name for this same type.
 */
package app.form3

import app.plan.PicForm
import com.google.gson.annotations.SerializedName

data class Contact(
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("agencyCompanyName")
    var agencyCompanyName: String? = null,
    @SerializedName("agencyLicenseCompany")
    var agencyLicenseCompany: String? = null,
    @SerializedName("agencyLicensePersonal")
    var agencyLicensePersonal: String? = null,
    @SerializedName("companyno")
    var companyno: String? = null,
    @SerializedName("contact_id")
    var contactId: String? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("hkid")
    var hkid: String? = null,
    @SerializedName("hkid_passportno")
    var hkidPassportno: String? = null,
    @SerializedName("idDocPicForm")
    var idDocLoadPicForm: PicForm? = null,
    @SerializedName("iscompany")
    var iscompany: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("name_contact")
    var nameContact: String? = null,
    @SerializedName("name_eng")
    var nameEng: String? = null,
    @SerializedName("passportno")
    var passportno: String? = null,
    @SerializedName("phone1")
    var phone1: String? = null,
    @SerializedName("phone2")
    var phone2: String? = null,
    @SerializedName("role")
    var role: String? = null,
    @SerializedName("signPicForm")
    var signPicForm: PicForm? = null,
    @SerializedName("usage")
    var usage: String? = null,

    var position: String? = null,
    @SerializedName("property_company_id")
    var companyID: String? = null,
    @SerializedName("property_contact_id")
    var contactID:String? = null,
    var pics: List<Pair<String, Int>>? = null,
    var uploadedImageWithUri:List<Pair<String,String>>?=null,
     var uploadIdDocPicForm:String?=null
)

/** The name the agreement and listing-authorization forms use for a contact. */
typealias Contact2 = Contact
