/*
 * Holds one floor's label string and its room entries, read from JSON by Gson and passed between
 * Android components as a Parcelable.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * roomsDetails is nullable, so a floor whose JSON has no RoomsDetails gives null, not an empty
 * list.
 */
@Parcelize
data class FloorsItem(
    @SerializedName("detail_floor_str")
    val detailFloorStr:String,
    @SerializedName("RoomsDetails")
    val roomsDetails:List<RoomsDetail>?
):Parcelable
