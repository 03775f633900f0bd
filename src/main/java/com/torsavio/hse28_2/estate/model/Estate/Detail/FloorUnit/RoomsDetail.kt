/*
 * Describes one room entry on a floor: area and unit display strings, its units list and a detail
 * URL. Gson fills each field by its SerializedName key, and Parcelize generates the Parcelable
 * code.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Unlike FloorsItem.roomsDetails, units is declared non-nullable, so Kotlin callers use it without
 * a null check.
 */
@Parcelize
data class RoomsDetail(
    @SerializedName("detail_unit_build_area_str")
    val detailUnitBuildAreaStr:String,
    @SerializedName("detail_unit_saleable_area_str")
    val detailUnitSaleableAreaStr:String,
    @SerializedName("detail_unit_str")
    val detailUnitStr:String,
    @SerializedName("Units")
    val units:List<Unit>,
    @SerializedName("detail_url")
    val detailUrl:String
):Parcelable
