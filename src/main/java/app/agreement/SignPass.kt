/*
 * Holds one record of seven strings that Gson fills from JSON keys, with equality, hashing and
 * toString that all use those seven fields. No constructor sets the fields, so every one must be
 * assigned, normally by Gson, before equals, hashCode or toString runs. Reading a field that is
 * still unset throws UninitializedPropertyAccessException.
 */
package app.agreement

import com.google.gson.annotations.SerializedName

class SignPass {
    @SerializedName("pass_agreement_id")
    lateinit var passAgreementId:String
    @SerializedName("pass_code")
    lateinit var passCode:String
    @SerializedName("pass_date")
    lateinit var passDate:String
    @SerializedName("pass_email")
    lateinit var passEmail:String
    @SerializedName("pass_id")
    lateinit var passId:String
    @SerializedName("pass_role")
    lateinit var passRole:String
    @SerializedName("pass_status")
    lateinit var passStatus:String

    /**
     * Checks the fields in declaration order and returns false at the first one that differs, so
     * the other record needs only its fields up to that point set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SignPass) return false

        if (passAgreementId != other.passAgreementId) return false
        if (passCode != other.passCode) return false
        if (passDate != other.passDate) return false
        if (passEmail != other.passEmail) return false
        if (passId != other.passId) return false
        if (passRole != other.passRole) return false
        if (passStatus != other.passStatus) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same seven fields in the same order as equals. Each step multiplies the running
        // value by 31 and adds the next string's hash, so equal records always hash equal.
        var result = passAgreementId.hashCode()
        result = 31 * result + passCode.hashCode()
        result = 31 * result + passDate.hashCode()
        result = 31 * result + passEmail.hashCode()
        result = 31 * result + passId.hashCode()
        result = 31 * result + passRole.hashCode()
        result = 31 * result + passStatus.hashCode()
        return result
    }

    override fun toString(): String {
        return "SignPass(passAgreementId=$passAgreementId, passCode=$passCode, passDate=$passDate, passEmail=$passEmail, passId=$passId, passRole=$passRole, passStatus=$passStatus)"
    }
}
