/*
 * Gson model with a BtnLists list of Btn2 and a showBtns flag, each null when absent.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

data class DetailDaysList (
    @SerializedName("BtnLists")
    val btnLists: List<Btn2>?,
    @SerializedName("showBtns")
    val showBtns: Boolean?
)
