/*
 * Carries the explanatory text for each calculator result, parsed from JSON by Gson and made
 * Parcelable so it can be passed in an Intent or Bundle.
 */
package mortgage

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class ResultInstruction(
    @SerializedName("affordability")
    val affordability: String,
    @SerializedName("debt_servicing_ratio")
    val debtServicingRatio: String,
    @SerializedName("monthly_debt_repayment")
    val monthlyDebtRepayment: String,
    @SerializedName("monthly_income")
    val monthlyIncome: String,
    @SerializedName("stamp_duty")
    val stampDuty: String,
    @SerializedName("stressed_dsr")
    val stressedDsr: String,
    @SerializedName("total_estimated_upfront_cost")
    val totalEstimatedUpfrontCost: String
) : Parcelable
