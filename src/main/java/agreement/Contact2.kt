package agreement

import com.google.gson.annotations.SerializedName

/**
 * A party of the sign view (AgreementSignView.Contacts): who still has to sign (needSign "1" and no
 * signature picture yet) and the document numbers on record.
 */
data class Contact2(
    @SerializedName("contact_id")
    val id: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("companyName")
    val companyName: String?,
    @SerializedName("companyRole")
    val companyRole: String?,
    @SerializedName("needSign")
    val needSign: String?,
    @SerializedName("signature")
    val signature: Signature,
    @SerializedName("hkid")
    val hkid: String?,
    @SerializedName("passportno")
    val passportNo: String?,
    @SerializedName("companyno")
    val companyNo: String?,
    @SerializedName("iscompany")
    val isCompany: String?,
    @SerializedName("idType")
    val idType: String?
) {
    /** The signature pictures already given. */
    data class Signature(
        @SerializedName("pictures")
        val pictures: List<Any>?
    )
}
