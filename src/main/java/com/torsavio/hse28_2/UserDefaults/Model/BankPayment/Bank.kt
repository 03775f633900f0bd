package com.torsavio.hse28_2.UserDefaults.Model.BankPayment

import com.google.gson.annotations.SerializedName

/**
 * Gson model of one bank, a name and a value, under the same JSON keys.
 */
data class Bank(
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: String
)
