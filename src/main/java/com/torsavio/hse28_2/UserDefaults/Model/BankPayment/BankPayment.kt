package com.torsavio.hse28_2.UserDefaults.Model.BankPayment

import com.google.gson.annotations.SerializedName

/**
 * Gson model of bank payment details: a list of Bank entries, the company name read from
 * "company_name", and two note strings.
 */
data class BankPayment(
    @SerializedName("banks")
    val banks: List<Bank>,
    @SerializedName("company_name")
    val companyName: String,
    @SerializedName("notes1")
    val notes1: String,
    @SerializedName("notes2")
    val notes2: String
)
