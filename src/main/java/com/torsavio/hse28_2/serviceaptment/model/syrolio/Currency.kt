/*
 * Gson-mapped record of a current currency string and two untyped lists, each bound to its
 * SerializedName key.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

data class Currency(
    @SerializedName("currencyBtns")
    val currencyBtns: List<Any?>?,
    @SerializedName("currentCurrency")
    val currentCurrency: String?,
    @SerializedName("Items")
    val items: List<Any?>?
)
