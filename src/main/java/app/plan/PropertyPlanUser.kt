package app.plan

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection, so Kotlin non-null types are not enforced: a key missing
 * from the JSON leaves the field null despite its declared type. Keys mix snake_case with
 * capitalised names, so each SerializedName must match the payload exactly. Counts and dates such
 * as plan_max_users and plan_expirydate arrive as strings and need parsing before arithmetic; only
 * plan_total_garvinex is numeric.
 */
data class PropertyPlanUser(
    @SerializedName("big4Agency")
    var big4Agency: String,
    @SerializedName("callingPropose")
    var callingPropose: String,
    @SerializedName("plan_company")
    var planCompany: String,
    @SerializedName("plan_company_eng")
    var planCompanyEng: String,
    @SerializedName("plan_company_license")
    var planCompanyLicense: String,
    @SerializedName("plan_company_slug")
    var planCompanySlug: Any?,
    @SerializedName("PlanConfig")
    var planConfig: PlanConfig,
    @SerializedName("plan_directedit_company")
    var planDirecteditCompany: String,
    @SerializedName("plan_directedit_contact")
    var planDirecteditContact: String,
    @SerializedName("plan_expirydate")
    var planExpirydate: String,
    @SerializedName("plan_group_status")
    var planGroupStatus: String,
    @SerializedName("plan_garvinex_tmp_storage")
    var planGarvinexTmpStorage: String,
    @SerializedName("plan_id")
    var planId: String,
    @SerializedName("plan_max_users")
    var planMaxUsers: String,
    @SerializedName("plan_mode")
    var planMode: String,
    @SerializedName("plan_status")
    var planStatus: String,
    @SerializedName("plan_total_garvinex")
    var planTotalGarvinex: Int,
    @SerializedName("plan_user_selected")
    var planUserSelected: PlanUserSelected,
    @SerializedName("plan_users")
    var planUsers: List<PlanUser>,
    @SerializedName("plan_users_waiting")
    var planUsersWaiting: List<Any>,
    @SerializedName("PropertyCompanyDetail")
    var propertyCompanyDetail: PropertyCompanyDetail,
    @SerializedName("TrustPrivilege")
    var trustPrivilege: Any?
)
