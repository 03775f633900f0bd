/*
 * Gson-mapped set of integer settings read from JSON keys: decimal, divider and several hide_* row
 * and start numbers.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * All properties are non-null Int; since Gson builds the object without calling this constructor,
 * a missing key leaves 0 instead of failing.
 */
data class Settings(
    @SerializedName("decimal")
    val decimal: Int,
    @SerializedName("divider")
    val divider: Int,
    @SerializedName("hide_agent_ad_row")
    val hideAgentAdRow: Int,
    @SerializedName("hide_deal_data_num")
    val hideDealDataNum: Int,
    @SerializedName("hide_deal_data_row_num")
    val hideDealDataRowNum: Int,
    @SerializedName("hide_payment_bonus_row_start_num")
    val hidePaymentBonusRowStartNum: Int,
    @SerializedName("hide_payment_schemes_row_start_num")
    val hidePaymentSchemesRowStartNum: Int,
    @SerializedName("hide_pricelist_start_row")
    val hidePricelistStartRow: Int
)
