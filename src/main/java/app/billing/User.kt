/*
 * Maps a user JSON object onto a Gson data class whose properties are all private.
 */
package app.billing

import com.google.gson.annotations.SerializedName

/**
 * Keys such as "Companys" and "MemberGroups" differ in case from the property names and must match
 * the JSON exactly; each Any? field keeps whatever untyped value Gson builds, such as a map, list,
 * string or double.
 */
data class User(
    @SerializedName("canCreateNewCompany")
    private val canCreateNewCompany: Any?,
    @SerializedName("companyLimit")
    private val companyLimit: Any?,
    @SerializedName("Companys")
    private val companys: Any?,
    @SerializedName("CustomerCompany")
    private val customerCompany: Any?,
    @SerializedName("data")
    private val data: Data,
    @SerializedName("data_render")
    private val dataRender: DataRender,
    @SerializedName("isApprovalGroup")
    private val isApprovalGroup: Boolean,
    @SerializedName("MemberGroups")
    private val memberGroups: List<Any>,
    @SerializedName("userId")
    private val userId: String,
    @SerializedName("UserStat")
    private val userStat: Any?,
    @SerializedName("userStatusDesc")
    private val userStatusDesc: String
)
