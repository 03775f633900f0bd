/*
 * Holds a mortgage calculation read by Gson, with each property bound to its JSON key through
 * SerializedName.
 */
package com.torsavio.hse28_2.property.model.Property

import com.google.gson.annotations.SerializedName

/**
 * borrowRatio, price10k and year are typed as strings, while interestRate and the three result
 * fields are integers.
 */
data class MortgageCal(
    @SerializedName("borrowRatio")
    val borrowRatio: String,
    @SerializedName("interestRate")
    val interestRate: Int,
    @SerializedName("price_10k")
    val price10k: String,
    @SerializedName("result_initAmount")
    val resultInitAmount: Int,
    @SerializedName("result_Repayment")
    val resultRepayment: Int,
    @SerializedName("result_RepaymentInterestOnly")
    val resultRepaymentInterestOnly: Int,
    @SerializedName("year")
    val year: String
)
