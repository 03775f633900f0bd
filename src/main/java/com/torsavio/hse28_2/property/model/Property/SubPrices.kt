/*
 * Holds one price breakdown, read from JSON by Gson: a description, build and sales areas with
 * their unit prices, a verification flag and a remark.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only areaVerified is numeric and has a default, 0; every other field is a required string.
 */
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
) : Parcelable
