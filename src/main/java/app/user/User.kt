/*
 * Maps a user profile from JSON through Gson: ids and status text, a plan id, a set of Boolean
 * flags, group memberships, and nested CustomerCompany, Data and DataRender objects from other
 * packages. Fields typed Any? accept whatever JSON shape arrives, so callers must check the
 * runtime type before using them.
 */
package app.user

import app.forms.CustomerCompany
import com.google.gson.annotations.SerializedName
import user.Data
import user.DataRender

/**
 * Gson reads an Any? or MemberGroups value as a map, list, String, Boolean or Double, so a JSON 5
 * becomes 5.0; planId needs an integral number, and a missing key leaves planId 0 and every flag
 * false.
 */
data class User(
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
    val customerCompany: CustomerCompany,
    @SerializedName("data")
    val `data`: Data,
    @SerializedName("data_render")
    val dataRender: DataRender,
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
)
