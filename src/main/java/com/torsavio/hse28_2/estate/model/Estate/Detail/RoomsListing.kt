/*
 * A Gson-decoded listing whose capitalised "Items" key fills items; catId is an Int here but a
 * String in RoomItems.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class RoomsListing(
        @SerializedName("buyrent")
        val buyrent: String?,
        @SerializedName("cat_id")
        val catId: Int?,
        @SerializedName("detail_title")
        val detailTitle: String?,
        @SerializedName("Items")
        val items: List<RoomItems>?
)
