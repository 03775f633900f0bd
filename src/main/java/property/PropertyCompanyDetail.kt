/*
 * Holds a property company's display details that Gson fills: address, license, logo URL, names,
 * title, QR code, a list of DisplayPhone2 entries, a ShareMsgs2 object, a landlord flag and
 * hide-all-property settings. equals and hashCode cover all twelve fields in one order. They reach
 * into the phone list and share messages through those classes' own equals and hashCode, so
 * equality depends on content all the way down.
 */
package property

import com.google.gson.annotations.SerializedName

class PropertyCompanyDetail {

    @SerializedName("displayAddress")
    lateinit var displayAddress:String
    @SerializedName("displayCompanyLicense")
    lateinit var displayCompanyLicense:String
    @SerializedName("displayCompanyLogoUrl")
    lateinit var displayCompanyLogoUrl:String
    @SerializedName("displayName")
    lateinit var displayName:String
    @SerializedName("displayName_eng")
    lateinit var displayNameEng:String
    /**
     * List equality goes element by element in order, so the same phones in a different order make
     * two details unequal.
     */
    @SerializedName("displayPhones")
    lateinit var displayPhones: List<DisplayPhone2>
    @SerializedName("displayTitle")
    lateinit var displayTitle:String
    @SerializedName("QrCode")
    lateinit var QrCode:String
    @SerializedName("shareMsgs")
    lateinit var shareMsgs: ShareMsgs2
    /**
     * isBigLandLord and hideAllProperty stay false when their keys are absent, since Gson uses the
     * no-argument constructor.
     */
    @SerializedName("isBigLandLord")
    var isBigLandLord:Boolean = false

    @SerializedName("hide_all_property")
    var hideAllProperty:Boolean = false
    /**
     * This is the only nullable field: equals treats two nulls as equal, and hashCode counts null
     * as 0.
     */
    @SerializedName("hide_all_property_str")
    var hideAllPropertyStr:String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PropertyCompanyDetail) return false

        if (displayAddress != other.displayAddress) return false
        if (displayCompanyLicense != other.displayCompanyLicense) return false
        if (displayCompanyLogoUrl != other.displayCompanyLogoUrl) return false
        if (displayName != other.displayName) return false
        if (displayNameEng != other.displayNameEng) return false
        if (displayPhones != other.displayPhones) return false
        if (displayTitle != other.displayTitle) return false
        if (QrCode != other.QrCode) return false
        if (shareMsgs != other.shareMsgs) return false
        if (isBigLandLord != other.isBigLandLord) return false

        if (hideAllProperty != other.hideAllProperty) return false
        if (hideAllPropertyStr != other.hideAllPropertyStr) return false

        return true
    }

    override fun hashCode(): Int {
        // Reading any unset lateinit field here throws, so these methods need a fully populated
        // object.
        var result = displayAddress.hashCode()
        result = 31 * result + displayCompanyLicense.hashCode()
        result = 31 * result + displayCompanyLogoUrl.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + displayNameEng.hashCode()
        result = 31 * result + displayPhones.hashCode()
        result = 31 * result + displayTitle.hashCode()
        result = 31 * result + QrCode.hashCode()
        result = 31 * result + shareMsgs.hashCode()
        result = 31 * result + isBigLandLord.hashCode()

        result = 31 * result + hideAllProperty.hashCode()
        // For a null hideAllPropertyStr, the step adds 0, leaving result as 31 times its previous
        // value.
        result = 31 * result + (hideAllPropertyStr?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        return "PropertyCompanyDetail(displayAddress=$displayAddress, displayCompanyLicense=$displayCompanyLicense, displayCompanyLogoUrl=$displayCompanyLogoUrl, displayName=$displayName, displayNameEng=$displayNameEng, displayPhones=$displayPhones, displayTitle=$displayTitle, QrCode=$QrCode, shareMsgs=$shareMsgs, isBigLandLord=$isBigLandLord, hideAllProperty=$hideAllProperty, hideAllPropertyStr=$hideAllPropertyStr)"
    }


}
