/*
 * Describes a group of search buttons read from JSON with Gson, each property bound to its JSON
 * key through @SerializedName.
 */
package com.torsavio.hse28_2.estate.model.Estate.transactionsCombine

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key that is absent or null in the JSON can be held as null.
 */
data class SearchBtn(
    @SerializedName("btns")
    val btns: List<Btn>?,
    @SerializedName("defaultSelect")
    val defaultSelect: String?,
    @SerializedName("hasAllBtn")
    val hasAllBtn: Boolean?,
    @SerializedName("number")
    val number: String?,
    @SerializedName("unShownBtns")
    val unShownBtns: List<Any>?
)
