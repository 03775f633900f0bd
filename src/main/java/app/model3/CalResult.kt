/*
 * Carries the result of a loan calculation as Gson decodes it from JSON, and can be passed between
 * Android components as a Parcelable. @SerializedName maps the mixed snake_case and camelCase JSON
 * keys onto Kotlin property names.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only borrowRatio, resultInitAmount and resultRepayment are numeric, so Gson must find JSON
 * numbers there and reports an error for text that cannot be parsed. The other values, rates and
 * price included, stay strings for the caller to parse or show as they are.
 */
@Parcelize
data class CalResult(

    @SerializedName("borrowRatio")
        val borrowRatio: Double,
    @SerializedName("buildingType")
        val buildingType: String,
    @SerializedName("insurance_pay_method")
        val insurancePayMethod: String,
    @SerializedName("interestRate")
        val interestRate: String,
    @SerializedName("price_10k")
        val price10k: String,
    @SerializedName("result_initAmount")
        val resultInitAmount: Int,
    @SerializedName("result_insurance_oneshot_rate")
        val resultInsuranceOneshotRate: String,
    @SerializedName("result_insurance_yearly_rate_2nd")
        val resultInsuranceYearlyRate2nd: String,
    @SerializedName("result_insurance_yearly_rate_first")
        val resultInsuranceYearlyRateFirst: String,
    @SerializedName("result_insurance_yearly_str")
        val resultInsuranceYearlyStr: String,
    @SerializedName("result_maxBorrowRatioStr")
        val resultMaxBorrowRatioStr: String,
    @SerializedName("result_Repayment")
        val resultRepayment: Int,
    @SerializedName("url_to_calculator")
        val urlToCalculator: String,
    @SerializedName("year")
        val year: String
) : Parcelable
