/*
 * Carries one price entry with its build and sales areas and their unit prices. Gson maps it from
 * JSON through SerializedName, and Parcelize generates the Parcelable code so it can pass between
 * Android components.
 */
package com.torsavio.hse28_2.property.model.propertyListItem

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class SubPrices(
    @SerializedName("priceDesc")
    val priceDesc: String,

    @SerializedName("buildArea")
    val buildArea: String,

    @SerializedName("salesArea")
    val salesArea: String,

    @SerializedName("buildAreaUnitPrice")
    val buildAreaUnitPrice: String,

    @SerializedName("salesAreaUnitPrice")
    val salesAreaUnitPrice: String,

    @SerializedName("areaVerified")
    val areaVerified: Int = 0,

    @SerializedName("reMark")
    val reMark: String
):Parcelable
