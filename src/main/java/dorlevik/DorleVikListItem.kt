/*
 * Gson model for one usage record in a JSON array. Each property maps to a snake_case key through
 * @SerializedName on its backing field. Every value, including the ids and the date and time
 * fields, is held as a String, so any numeric or date parsing has to happen at the call site.
 */
package dorlevik

import com.google.gson.annotations.SerializedName

/**
 * The properties are typed as non-null Strings, but Gson fills fields reflectively, so a key
 * missing from the JSON leaves its field null anyway. Keys must match exactly, including mixed
 * case such as usage_logMode.
 */
data class DorleVikListItem(

	@field:SerializedName("action")
	val action: String,

	@field:SerializedName("date")
	val date: String,

	@field:SerializedName("usage_adminid")
	val usageAdminid: String,

	@field:SerializedName("usage_env_var")
	val usageEnvVar: String,

	@field:SerializedName("usage_garvinex")
	val usageGarvinex: String,

	@field:SerializedName("usage_garvinex_chair")
	val usageGarvinexChair: String,

	@field:SerializedName("usage_garvinex_free")
	val usageGarvinexFree: String,

	@field:SerializedName("usage_garvinex_plan")
	val usageGarvinexPlan: String,

	@field:SerializedName("usage_id")
	val usageId: String,

	@field:SerializedName("usage_ip")
	val usageIp: String,

	@field:SerializedName("usage_logMode")
	val usageLogMode: String,

	@field:SerializedName("usage_package_usage_id")
	val usagePackageUsageId: String,

	@field:SerializedName("usage_packageid")
	val usagePackageid: String,

	@field:SerializedName("usage_planid")
	val usagePlanid: String,

	@field:SerializedName("usage_reference_id")
	val usageReferenceId: String,

	@field:SerializedName("usage_refill")
	val usageRefill: String,

	@field:SerializedName("usage_refund")
	val usageRefund: String,

	@field:SerializedName("usage_remain_garvinex")
	val usageRemainGarvinex: String,

	@field:SerializedName("usage_remain_garvinex_chair")
	val usageRemainGarvinexChair: String,

	@field:SerializedName("usage_remain_garvinex_plan")
	val usageRemainGarvinexPlan: String,

	@field:SerializedName("usage_remark")
	val usageRemark: String,

	@field:SerializedName("usage_remark_admin")
	val usageRemarkAdmin: String,

	@field:SerializedName("usage_source")
	val usageSource: String,

	@field:SerializedName("usage_time")
	val usageTime: String,

	@field:SerializedName("usage_userid")
	val usageUserid: String,

	@field:SerializedName("user_name")
	val userName: String
)
