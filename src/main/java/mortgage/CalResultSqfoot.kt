/*
 * Carries a second set of the mortgage result figures, each kept as the text Gson reads, nested in
 * MortgageCalResult under the CalResult_Sqfoot key.
 */
package mortgage

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

/**
 * Every property is a String, so a JSON number such as 5000 is stored as the text "5000", and any
 * sum or comparison needs parsing first. A missing key leaves its property null despite the
 * non-null type, since Gson fills the object without calling this constructor. The
 * result_total_Repayment key appears here and not in the outer class.
 */
@Parcelize
data class CalResultSqfoot(@SerializedName("result_agency_fee") val resultAgencyFee: String,
                           @SerializedName("result_bsd_stamp") val resultBsdStamp: String,
                           @SerializedName("result_dsd_stamp") val resultDsdStamp: String,
                           @SerializedName("result_initAmount") val resultInitAmount: String,
                           @SerializedName("result_insurance_oneshot") val resultInsuranceOneshot: String,
                           @SerializedName("result_insurance_yearly_2nd") val resultInsuranceYearly2nd: String,
                           @SerializedName("result_insurance_yearly_first") val resultInsuranceYearlyFirst: String,
                           @SerializedName("result_lawyer_fee") val resultLawyerFee: String,
                           @SerializedName("result_loanAmount") val resultLoanAmount: String,
                           @SerializedName("result_Repayment") val resultRepayment: String,
                           @SerializedName("result_RepaymentInterestOnly") val resultRepaymentInterestOnly: String,
                           @SerializedName("result_ssd_stamp") val resultSsdStamp: String,
                           @SerializedName("result_stamp") val resultStamp: String,
                           @SerializedName("result_total_expense") val resultTotalExpense: String,
                           @SerializedName("result_total_Repayment") val resultTotalRepayment: String) : Parcelable
