/*
 * Models a user record decoded from JSON: permission flags, ids, a CustomerCompany and objects of
 * the imported Data and DataRender types. Fields typed Any? or List<Any> take whatever Gson builds
 * for untyped JSON, such as maps, lists, strings or Double for numbers.
 */
package app.forms

import com.google.gson.annotations.SerializedName
import forms.Data
import forms.DataRender

/**
 * Each SerializedName gives the exact JSON key, and Gson matches keys by case, so capitalised keys
 * such as Companys, CustomerCompany, MemberGroups and UserStat must stay as written; every field
 * is var, so an instance can be changed after parsing.
 */
data class User(
    @SerializedName("big4Agent")
    var big4Agent: String,
    @SerializedName("canCreateNewCompany")
    var canCreateNewCompany: Any?,
    @SerializedName("canLogin")
    var canLogin: Boolean,
    @SerializedName("companyLimit")
    var companyLimit: Any?,
    @SerializedName("Companys")
    var companys: Any?,
    @SerializedName("CustomerCompany")
    var customerCompany: CustomerCompany,
    @SerializedName("data")
    var data: Data,
    @SerializedName("data_render")
    var dataRender: DataRender,
    @SerializedName("isApprovalGroup")
    var isApprovalGroup: Boolean,
    @SerializedName("isApprovalGroupAdmin")
    var isApprovalGroupAdmin: Boolean,
    @SerializedName("isDealDataAgentUser")
    var isDealDataAgentUser: Boolean,
    @SerializedName("isEditorUser")
    var isEditorUser: Boolean,
    @SerializedName("isNewPropAgentUser")
    var isNewPropAgentUser: Boolean,
    @SerializedName("isPlan")
    var isPlan: Boolean,
    @SerializedName("isPlanAdmin")
    var isPlanAdmin: Boolean,
    @SerializedName("isPlanSubUser")
    var isPlanSubUser: Boolean,
    @SerializedName("isPostPropertyByCodeUser")
    var isPostPropertyByCodeUser: Boolean,
    @SerializedName("isServiceApartmentUser")
    var isServiceApartmentUser: Boolean,
    @SerializedName("isShowPropertyChangeLog")
    var isShowPropertyChangeLog: Boolean,
    @SerializedName("isTrustNONFakeAdsUser")
    var isTrustNONFakeAdsUser: Boolean,
    @SerializedName("MemberGroups")
    var memberGroups: List<Any>,
    @SerializedName("planId")
    var planId: Int,
    @SerializedName("userId")
    var userId: String,
    @SerializedName("userLoginDesc")
    var userLoginDesc: String,
    @SerializedName("UserStat")
    var userStat: Any?,
    @SerializedName("userStatusDesc")
    var userStatusDesc: String
)
