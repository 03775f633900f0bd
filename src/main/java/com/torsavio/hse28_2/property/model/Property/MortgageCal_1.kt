/*
 * Holds one mortgage-calculator response as Gson builds it from JSON, with each property bound to
 * its wire key by @SerializedName, so Kotlin names can differ from the JSON keys. The buyer's
 * inputs (price, rate, income, debt, borrow ratio, buyer flags) sit beside the computed outputs
 * (loan, repayments, stamp duties, fees, insurance, total expense). Two nested objects come from
 * the imported mortgage types, one of them under the CalResultSqfoot alias.
 */
package com.torsavio.hse28_2.property.model.Property

import com.google.gson.annotations.SerializedName
import mortgage.ResultInstruction
import mortgage.CalResultSqfoot as SqfootCalResult

/**
 * Gson fills this class without running its constructor when no no-arg constructor exists, so the
 * `= null` defaults are not applied, and a key missing from the JSON leaves even a non-null
 * property null. The two Any? properties take whatever JSON arrives, which Gson turns into a map,
 * list, Double, String or Boolean. price10k, interestRate and year are Strings, so callers must
 * parse them before doing arithmetic.
 */
data class MortgageCal_1(
    @SerializedName("AffordabilityResult")
    val affordabilityResult: Any? = null,
    @SerializedName("borrowRatio")
    val borrowRatio: Double,
    @SerializedName("buildingType")
    val buildingType: String,
    @SerializedName("CalResult_Sqfoot")
    val CalResultSqfoot: SqfootCalResult,
    @SerializedName("firstHomeBuyer")
    val firstHomeBuyer: Boolean,
    @SerializedName("insurance_pay_method")
    val insurancePayMethod: String,
    @SerializedName("interestRate")
    val interestRate: String,
    @SerializedName("monthly_debt_repayment")
    val monthlyDebtRepayment: Int,
    @SerializedName("monthly_income")
    val monthlyIncome: Int,
    @SerializedName("nonHKBuyer")
    val nonHKBuyer: Any? = null,
    @SerializedName("price_10k")
    val price10k: String,
    @SerializedName("result_agency_fee")
    val resultAgencyFee: Int,
    @SerializedName("result_bsd_stamp")
    val resultBsdStamp: Int,
    @SerializedName("result_dsd_stamp")
    val resultDsdStamp: Int,
    @SerializedName("result_initAmount")
    val resultInitAmount: Double,
    @SerializedName("Result_Instruction")
    val resultInstruction: ResultInstruction,
    @SerializedName("result_insurance_oneshot")
    val resultInsuranceOneshot: Int,
    @SerializedName("result_insurance_oneshot_rate")
    val resultInsuranceOneshotRate: String,
    @SerializedName("result_insurance_yearly_2nd")
    val resultInsuranceYearly2nd: Int,
    @SerializedName("result_insurance_yearly_first")
    val resultInsuranceYearlyFirst: Int,
    @SerializedName("result_insurance_yearly_rate_2nd")
    val resultInsuranceYearlyRate2nd: String,
    @SerializedName("result_insurance_yearly_rate_first")
    val resultInsuranceYearlyRateFirst: String,
    @SerializedName("result_insurance_yearly_str")
    val resultInsuranceYearlyStr: String,
    @SerializedName("result_lawyer_fee")
    val resultLawyerFee: Int,
    @SerializedName("result_loanAmount")
    val resultLoanAmount: Double,
    @SerializedName("result_maxBorrowRatioStr")
    val resultMaxBorrowRatioStr: String,
    @SerializedName("result_Repayment")
    val resultRepayment: Double,
    @SerializedName("result_RepaymentInterestOnly")
    val resultRepaymentInterestOnly: Double,
    @SerializedName("result_ssd_stamp")
    val resultSsdStamp: Int,
    @SerializedName("result_stamp")
    val resultStamp: Int,
    @SerializedName("result_total_expense")
    val resultTotalExpense: Int,
    @SerializedName("ssd_purchase_period_index")
    val ssdPurchasePeriodIndex: Int,
    @SerializedName("url_to_calculator")
    val urlToCalculator: String,
    @SerializedName("year")
    val year: String
)
