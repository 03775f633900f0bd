/*
 * Gson model for one plan entry, holding plan, rate and penalty fields as nullable Strings plus a
 * nested DetailPlanBank parsed from the detail_plan_bank object. Keys keep their JSON names
 * through SerializedName, so renaming a Kotlin property does not change the JSON it reads.
 */
package app.plan2

import com.google.gson.annotations.SerializedName

/**
 * showHtml is typed Any?, so Gson fills it with whatever JSON shape arrives, such as a String,
 * Double, Boolean or map. Numeric-looking values like plan_sorting stay text, and comparing them
 * as strings orders "10" before "9". Equality also compares the nested bank record.
 */
data class Item(
        @SerializedName("appCodeString")
        var appCodeString: String?,
        @SerializedName("detail_plan_bank")
        var detailPlanBank: DetailPlanBank?,
        @SerializedName("detail_plan_cash_rebate")
        var detailPlanCashRebate: String?,
        @SerializedName("detail_plan_name")
        var detailPlanName: String?,
        @SerializedName("detail_plan_notes_html")
        var detailPlanNotesHtml: String?,
        @SerializedName("detail_plan_penalty")
        var detailPlanPenalty: String?,
        @SerializedName("detail_plan_rate")
        var detailPlanRate: String?,
        @SerializedName("detail_plan_rate_ceiling")
        var detailPlanRateCeiling: String?,
        @SerializedName("detail_plan_rate_notes")
        var detailPlanRateNotes: String?,
        @SerializedName("detail_plan_rate_percentage")
        var detailPlanRatePercentage: String?,
        @SerializedName("detail_plan_updated")
        var detailPlanUpdated: String?,
        @SerializedName("plan_bank_id")
        var planBankId: String?,
        @SerializedName("plan_cash_rebate")
        var planCashRebate: String?,
        @SerializedName("plan_cat")
        var planCat: String?,
        @SerializedName("plan_ceiling_rate")
        var planCeilingRate: String?,
        @SerializedName("plan_id")
        var planId: String?,
        @SerializedName("plan_mode")
        var planMode: String?,
        @SerializedName("plan_penalty_year")
        var planPenaltyYear: String?,
        @SerializedName("plan_rate_adjust")
        var planRateAdjust: String?,
        @SerializedName("plan_remark")
        var planRemark: String?,
        @SerializedName("plan_remark_eng")
        var planRemarkEng: String?,
        @SerializedName("plan_show")
        var planShow: String?,
        @SerializedName("plan_sorting")
        var planSorting: String?,
        @SerializedName("showHtml")
        var showHtml: Any?
)
