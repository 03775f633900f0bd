/*
 * Holds one room entry decoded by Gson, each property bound to its JSON key through
 * @SerializedName; RoomsListing carries a list of these.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable Strings, so absent keys read as null, and counts, prices and ids
 * stay text for callers to parse.
 */
data class RoomItems(
        @SerializedName("buy_rent")
        val buyRent: String?,
        @SerializedName("cat_id")
        val catId: String?,
        @SerializedName("count")
        val count: String?,
        @SerializedName("detail_price_range")
        val detailPriceRange: String?,
        @SerializedName("detail_room")
        val detailRoom: String?,
        @SerializedName("detail_room_count")
        val detailRoomCount: String?,
        @SerializedName("detail_room_title")
        val detailRoomTitle: String?,
        @SerializedName("detail_url")
        val detailUrl: String?,
        @SerializedName("id")
        val id: String?,
        @SerializedName("price_max")
        val priceMax: String?,
        @SerializedName("price_min")
        val priceMin: String?,
        @SerializedName("room")
        val room: String?
)
