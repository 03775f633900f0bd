/*
 * Gson model of the settings object that Plan holds under the PlanConfig key. Each snake_case key
 * maps to one property, and nothing else happens here.
 */
package app.plan

import com.google.gson.annotations.SerializedName

/**
 * Every field is a String, config_expiry_tolerance_day included, so callers must parse any numeric
 * or flag meaning themselves. config_planid is text, like Plan.planId.
 */
data class PlanConfig(
    @SerializedName("config_ad_exclude_pool")
    val configAdExcludePool: String,
    @SerializedName("config_agentpage_noshow_agent")
    val configAgentpageNoshowAgent: String,
    @SerializedName("config_agentpage_show_subcompany")
    val configAgentpageShowSubcompany: String,
    @SerializedName("config_allow_use_non_primary_user_company")
    val configAllowUseNonPrimaryUserCompany: String,
    @SerializedName("config_background_translate")
    val configBackgroundTranslate: String,
    @SerializedName("config_buy_garvinex_ban")
    val configBuyGarvinexBan: String,
    @SerializedName("config_expiry_tolerance_day")
    val configExpiryToleranceDay: String,
    @SerializedName("config_hide_expiry_ads")
    val configHideExpiryAds: String,
    @SerializedName("config_notshare_ads_to_team")
    val configNotshareAdsToTeam: String,
    @SerializedName("config_oversea_login_ban")
    val configOverseaLoginBan: String,
    @SerializedName("config_planid")
    val configPlanid: String,
    @SerializedName("config_skip_big4_site_verify")
    val configSkipBig4SiteVerify: String
)
