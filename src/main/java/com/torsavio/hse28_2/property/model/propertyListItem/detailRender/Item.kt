/*
 * Describes one listing entry read from JSON: buy_rent and cat_id values, a count, a price range
 * with min and max bounds, room details and a detail URL.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every field is a nullable String, so absent keys give null, and prices and count need parsing
 * before numeric use.
 */
@Parcelize
data class Item(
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
    val room: String?,
): Parcelable
