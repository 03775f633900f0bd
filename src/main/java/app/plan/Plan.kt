package app.plan

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a plan; JSON keys mix snake_case and PascalCase and must be kept as written.
 * Several counts and flags (plan_max_users, plan_status) are strings, while plan_total_garvinex is
 * an Int, so a quoted or fractional number there fails parsing. planCompanySlug and trustPrivilege
 * accept any JSON shape, including null.
 */
data class Plan(
    @SerializedName("big4Agency")
    val big4Agency: String,
    @SerializedName("callingPropose")
    val callingPropose: String,
    @SerializedName("plan_company")
    val planCompany: String,
    @SerializedName("plan_company_eng")
    val planCompanyEng: String,
    @SerializedName("plan_company_license")
    val planCompanyLicense: String,
    @SerializedName("plan_company_slug")
    val planCompanySlug: Any?,
    @SerializedName("PlanConfig")
    val planConfig: PlanConfig,
    @SerializedName("plan_directedit_company")
    val planDirecteditCompany: String,
    @SerializedName("plan_directedit_contact")
    val planDirecteditContact: String,
    @SerializedName("plan_expirydate")
    val planExpirydate: String,
    @SerializedName("plan_group_status")
    val planGroupStatus: String,
    @SerializedName("plan_garvinex_tmp_storage")
    val planGarvinexTmpStorage: String,
    @SerializedName("plan_id")
    val planId: String,
    @SerializedName("plan_max_users")
    val planMaxUsers: String,
    @SerializedName("plan_mode")
    val planMode: String,
    @SerializedName("plan_status")
    val planStatus: String,
    @SerializedName("plan_total_garvinex")
    val planTotalGarvinex: Int,
    @SerializedName("plan_user_selected")
    val planUserSelected: PlanUserSelected,
    @SerializedName("plan_users")
    val planUsers: List<PlanUser>,
    @SerializedName("plan_users_waiting")
    val planUsersWaiting: List<PlanUser>,
    @SerializedName("PropertyCompanyDetail")
    val propertyCompanyDetail: PropertyCompanyDetail,
    @SerializedName("TrustPrivilege")
    val trustPrivilege: Any?
)
