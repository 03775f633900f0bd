/*
 * A Parcelable Gson model for one contact on a form, covering names, ID documents, phones, agency
 * licences, role and picture forms. Gson reads the annotated JSON keys, and the unannotated
 * properties fall back to their Kotlin names. Parcelize writes and restores every constructor
 * property, so a contact can move between Android components whole.
 */
package app.forms

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every property is a nullable var that defaults to null, so a contact can be built empty and
 * filled in step by step. Note that the JSON key "idDocPicForm" feeds the property
 * idDocLoadPicForm, so renaming either side breaks that mapping. The pics and uploadedImageWithUri
 * lists hold string pairs (or string and int pairs), and uploadedImageWithUri may hold null
 * entries.
 */
@Parcelize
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
    var pics: MutableList<Pair<String, Int>>? = null,
    var uploadedImageWithUri: MutableList<Pair<String, String>?>? = null,
    var uploadIdDocPicForm: String? = null
) : Parcelable

/** The name the agreement and listing-authorization forms use for a contact. */
typealias Contact2 = Contact
