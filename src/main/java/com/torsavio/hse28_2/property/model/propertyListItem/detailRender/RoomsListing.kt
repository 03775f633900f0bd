package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import com.google.gson.annotations.SerializedName

/**
 * Unlike Item, this is not Parcelable, and catId is an Int here while Item's is a String.
 */
data class RoomsListing(
    @SerializedName("buyrent")
    val buyrent: String?,
    @SerializedName("cat_id")
    val catId: Int?,
    @SerializedName("detail_title")
    val detailTitle: String?,
    @SerializedName("Items")
    val items: List<Item>?,
)
