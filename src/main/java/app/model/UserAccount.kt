/*
 * Holds one account record parsed from JSON by Gson, with a UserRenderData object nested under the
 * data_render key. The class only carries values, and its toString turns the whole record, nested
 * objects included, into one line.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class UserAccount(
    @SerializedName("big4Agent")
    val big4Agent: String,
    @SerializedName("canCreateNewCompany")
    val canCreateNewCompany: Any?,
    @SerializedName("canLogin")
    val canLogin: Boolean,
    @SerializedName("companyLimit")
    val companyLimit: Any?,
    @SerializedName("Companys")
    val companys: Any?,
    @SerializedName("CustomerCompany")
    val customerCompany: Any?,
    @SerializedName("data")
    val data: Data,
    @SerializedName("data_render")
    val dataRender: UserRenderData,
    @SerializedName("isAddEditTransUser")
    val isAddEditTransUser: Boolean,
    @SerializedName("isApprovalGroup")
    val isApprovalGroup: Boolean,
    @SerializedName("isApprovalGroupAdmin")
    val isApprovalGroupAdmin: Boolean,
    @SerializedName("isDealDataAgentUser")
    val isDealDataAgentUser: Boolean,
    @SerializedName("isEditorUser")
    val isEditorUser: Boolean,
    @SerializedName("isNewPropAgentUser")
    val isNewPropAgentUser: Boolean,
    @SerializedName("isPlan")
    val isPlan: Boolean,
    @SerializedName("isPlanAdmin")
    val isPlanAdmin: Boolean,
    @SerializedName("isPlanSubUser")
    val isPlanSubUser: Boolean,
    @SerializedName("isPostPropertyByCodeUser")
    val isPostPropertyByCodeUser: Boolean,
    @SerializedName("isServiceApartmentUser")
    val isServiceApartmentUser: Boolean,
    @SerializedName("isShowInvestmentUser")
    val isShowInvestmentUser: Boolean,
    @SerializedName("isShowPropertyChangeLog")
    val isShowPropertyChangeLog: Boolean,
    @SerializedName("isTrustNONFakeAdsUser")
    val isTrustNONFakeAdsUser: Boolean,
    @SerializedName("MemberGroups")
    val memberGroups: List<Any>,
    @SerializedName("planId")
    val planId: Int,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("userLoginDesc")
    val userLoginDesc: String,
    @SerializedName("UserStat")
    val userStat: Any?,
    @SerializedName("userStatusDesc")
    val userStatusDesc: String
) {
    // Joins all 28 properties in declaration order under the prefix User( rather than the class
    // name. A null prints as null, and nested objects print through their own toString, so the
    // dataRender entry appears as dataRender=DataRender(...).
    override fun toString(): String =
        "User(big4Agent=" + big4Agent + ", canCreateNewCompany=" + canCreateNewCompany + ", canLogin=" + canLogin +
            ", companyLimit=" + companyLimit + ", companys=" + companys + ", customerCompany=" + customerCompany +
            ", data=" + data + ", dataRender=" + dataRender + ", isAddEditTransUser=" + isAddEditTransUser +
            ", isApprovalGroup=" + isApprovalGroup + ", isApprovalGroupAdmin=" + isApprovalGroupAdmin +
            ", isDealDataAgentUser=" + isDealDataAgentUser + ", isEditorUser=" + isEditorUser +
            ", isNewPropAgentUser=" + isNewPropAgentUser + ", isPlan=" + isPlan + ", isPlanAdmin=" + isPlanAdmin +
            ", isPlanSubUser=" + isPlanSubUser + ", isPostPropertyByCodeUser=" + isPostPropertyByCodeUser +
            ", isServiceApartmentUser=" + isServiceApartmentUser + ", isShowInvestmentUser=" + isShowInvestmentUser +
            ", isShowPropertyChangeLog=" + isShowPropertyChangeLog +
            ", isTrustNONFakeAdsUser=" + isTrustNONFakeAdsUser + ", memberGroups=" + memberGroups +
            ", planId=" + planId + ", userId=" + userId + ", userLoginDesc=" + userLoginDesc +
            ", userStat=" + userStat + ", userStatusDesc=" + userStatusDesc + ")"
}
