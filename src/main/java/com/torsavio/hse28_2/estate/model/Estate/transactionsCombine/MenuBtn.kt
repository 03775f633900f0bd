/*
 * Holds a menu of Btn entries read from JSON, plus default selection and flags.
 */
package com.torsavio.hse28_2.estate.model.Estate.transactionsCombine

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class MenuBtn(
    @SerializedName("btns")
    val btns: List<Btn?>?,
    @SerializedName("defaultSelect")
    val defaultSelect: String?,
    @SerializedName("hasAllBtn")
    val hasAllBtn: Boolean?,
    @SerializedName("number")
    val number: String?
) : Parcelable
