/*
 * Holds one mortgage calculation as parsed from JSON and passed between Android components. Gson
 * fills each private field from the key in its @SerializedName annotation, so each Kotlin name can
 * differ from its key. Amounts, rates and years stay as the raw JSON strings, with no parsing, and
 * callers convert them when needed. The getters are the only read access from outside.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes and reads every constructor property, private ones included, in declaration
 * order. The nullable calResult must be a type that Parcelize can write.
 */
@Parcelize
data class Mortgage(
    @SerializedName("CalResult")
    private val calResult: CalResult?,
    @SerializedName("mortgage_loan_amount")
    private val mortgageLoanAmount: String,
    @SerializedName("mortgage_loan_rate")
    private val mortgageLoanRate: String,
    @SerializedName("mortgage_loan_ratio")
    private val mortgageLoanRatio: String,
    @SerializedName("mortgage_loan_year")
    private val mortgageLoanYear: String,
    @SerializedName("mortgage_price")
    private val mortgagePrice: String,
    @SerializedName("mortgage_word")
    private val mortgageWord: String,
    @SerializedName("monthly_repayment")
    private val monthlyRepayment: String,
    @SerializedName("monthly_min_pressure_test_salary")
    private val monthly_min_pressure_test_salary: String,
    @SerializedName("resultMinPressureTestSalary")
    private val resultMinPressureTestSalary: String,
    @SerializedName("resultLoanAmount")
    private val resultLoanAmount: String,
    @SerializedName("resultInitAmount")
    private val resultInitAmount: String,
    @SerializedName("resultTotalInterest")
    private val resultTotalInterest: String,
    @SerializedName("resultMortgageInsurance")
    private val resultMortgageInsurance: String,
    @SerializedName("resultStampDuty")
    private val resultStampDuty: String,
    @SerializedName("resultLaywerFee")
    private val resultLaywerFee: String,
    @SerializedName("resultAgencyFee")
    private val resultAgencyFee: String,
    @SerializedName("resultTotalExpense")
    private val resultTotalExpense: String
) : Parcelable {
    // The getters return the stored strings unchanged, because the fields themselves are private.
    fun getMonthlyRepayment(): String = monthlyRepayment

    // The backing field keeps the snake_case key's spelling, while the getter uses camelCase.
    fun getMonthlyMinPressureTestSalary(): String = monthly_min_pressure_test_salary

    fun getMortgageLoanRate(): String = mortgageLoanRate

    fun getMortgageLoanRatio(): String = mortgageLoanRatio

    fun getMortgageLoanYear(): String = mortgageLoanYear

    fun getMortgagePrice(): String = mortgagePrice

    fun getMortgageWord(): String = mortgageWord

    fun getResultAgencyFee(): String = resultAgencyFee
    fun getResultInitAmount(): String = resultInitAmount
    // The "Laywer" spelling matches the JSON key, so renaming the annotation would stop this field
    // from being filled.
    fun getResultLaywerFee(): String = resultLaywerFee
    fun getResultLoanAmount(): String = resultLoanAmount

    fun getResultStampDuty(): String = resultStampDuty

    fun getResultTotalExpense(): String = resultTotalExpense

    fun getResultTotalInterest(): String = resultTotalInterest
}
