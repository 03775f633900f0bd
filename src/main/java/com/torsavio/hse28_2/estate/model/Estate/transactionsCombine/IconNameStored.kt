/*
 * Holds one nullable website string parsed by Gson, passable between Android components as a
 * Parcelable.
 */
package com.torsavio.hse28_2.estate.model.Estate.transactionsCombine

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class IconNameStored(
    @SerializedName("website")
    val website: String?
) : Parcelable
