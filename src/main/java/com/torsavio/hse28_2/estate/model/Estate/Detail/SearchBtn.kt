/*
 * Gson-decoded search button set: btns holds typed Btn entries, while unShownBtns is List<Any>, so
 * Gson yields untyped maps, strings or numbers there.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class SearchBtn(
        @SerializedName("btns")
        val btns: List<Btn>,
        @SerializedName("defaultSelect")
        val defaultSelect: String,
        @SerializedName("number")
        val number: String,
        @SerializedName("unShownBtns")
        val unShownBtns: List<Any>
)
