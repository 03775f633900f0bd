/*
 * Holds the results of an affordability calculation as parsed by Gson, with each snake_case JSON
 * key mapped to a camelCase property.
 */
package com.torsavio.hse28_2.property.model.Property

import com.google.gson.annotations.SerializedName

/**
 * Every figure is kept as a String, so callers must parse numbers themselves; Gson can leave a
 * property null when its key is absent.
 */
data class ResultInstruction (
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
    val totalEstimatedUpfrontCost: String )
