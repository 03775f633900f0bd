/*
 * Carries one contact record as JSON through Gson, with each property mapped by SerializedName to
 * its snake_case or camelCase key. It nests one IdDocPicForm and one SignPicForm object.
 */
package agreement

import com.google.gson.annotations.SerializedName

/**
 * Most string fields are nullable, but hkidPassportno, idDocPicForm and signPicForm are declared
 * non-null, so Kotlin callers read them without null checks. iscompany is typed String rather than
 * Boolean, and data class equality compares all 21 properties.
 */
data class Contact(
    @SerializedName("address")
    val address: String?,
    @SerializedName("agencyCompanyName")
    val agencyCompanyName: String?,
    @SerializedName("agencyLicenseCompany")
    val agencyLicenseCompany: String?,
    @SerializedName("agencyLicensePersonal")
    val agencyLicensePersonal: String?,
    @SerializedName("companyno")
    val companyno: String?,
    @SerializedName("contact_id")
    val contactId: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("hkid")
    val hkid: String?,
    @SerializedName("hkid_passportno")
    val hkidPassportno: String,
    @SerializedName("idDocPicForm")
    val idDocPicForm: IdDocPicForm,
    @SerializedName("iscompany")
    val iscompany: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("name_eng")
    val nameEng: String?,
    @SerializedName("name_contact")
    val nameContact: String?,
    @SerializedName("name_contact_eng")
    val nameContactEng: String?,
    @SerializedName("passportno")
    val passportno: String?,
    @SerializedName("phone1")
    val phone1: String?,
    @SerializedName("phone2")
    val phone2: String?,
    @SerializedName("role")
    val role: String?,
    @SerializedName("signPicForm")
    val signPicForm: SignPicForm,
    @SerializedName("usage")
    val usage: String?
)
