/*
 * One button's JSON fields, bound by @SerializedName for Gson; only desc is declared nullable.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class Btn(
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("value")
    val value: String
)
