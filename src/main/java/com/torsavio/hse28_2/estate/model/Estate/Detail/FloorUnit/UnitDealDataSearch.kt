/*
 * Holds a deal search reply: a colour description, a count kept as a String, the items, the limit
 * and a count-only flag, read from JSON keys by Gson and made Parcelable.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * colorDesc and items are nullable, so a reply without either key still parses and leaves null for
 * callers to check.
 */
@Parcelize
data class UnitDealDataSearch(
    @SerializedName("ColorDesc")
    val colorDesc:ColorDesc?,
    @SerializedName("count")
    val count:String,
    @SerializedName("Items")
    val items:List<Item>?,
    @SerializedName("limit")
    val limit:Int,
    @SerializedName("searchCountOnly")
    val searchCountOnly:Boolean
):Parcelable
