/*
 * Carries one transaction block that Gson reads from snake_case JSON keys, with every field kept
 * as a string.
 */
package app.report

import com.google.gson.annotations.SerializedName

/**
 * Each percentage has a matching _flag string, the amount arrives both as txn_amount and
 * txn_amount_value, and the date arrives both raw and as text; nothing here converts any of them
 * to numbers or dates.
 */
data class Txn(
    @SerializedName("pct_amount")
    val pctAmount: String,
    @SerializedName("pct_amount_flag")
    val pctAmountFlag: String,
    @SerializedName("pct_total")
    val pctTotal: String,
    @SerializedName("pct_total_flag")
    val pctTotalFlag: String,
    @SerializedName("pct_year_amount")
    val pctYearAmount: String,
    @SerializedName("pct_year_amount_flag")
    val pctYearAmountFlag: String,
    @SerializedName("pct_year_total")
    val pctYearTotal: String,
    @SerializedName("pct_year_total_flag")
    val pctYearTotalFlag: String,
    @SerializedName("txn_amount")
    val txnAmount: String,
    @SerializedName("txn_amount_value")
    val txnAmountValue: String,
    @SerializedName("txn_date")
    val txnDate: String,
    @SerializedName("txn_date_text")
    val txnDateText: String,
    @SerializedName("txn_total")
    val txnTotal: String
)
