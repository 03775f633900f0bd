/*
 * Holds four optional text fields read by Gson from the JSON keys desc, name, status and value,
 * and can be passed between Android components as a Parcelable.
 */
package com.torsavio.hse28_2.estate.model.Estate.transactionsCombine

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code from the primary constructor, so any field added outside it
 * is not carried across.
 */
@Parcelize
data class Btn(
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("value")
    val value: String?
) : Parcelable
