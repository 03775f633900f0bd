package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelable like Item; catId is an Int here while Item's is a String.
 */
@Parcelize
data class RoomsListing(
    @SerializedName("buyrent")
    val buyrent: String?,
    @SerializedName("cat_id")
    val catId: Int?,
    @SerializedName("detail_title")
    val detailTitle: String?,
    @SerializedName("Items")
    val items: List<Item>?,
) : Parcelable
