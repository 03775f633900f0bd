/*
 * Carries one price-range record for a room type as Gson parses it. It pairs minimum and maximum
 * prices, per-day variants and discount details with apartment and room ids. Each property is
 * nullable and bound to its JSON key by @SerializedName, so keys that are absent come back as
 * null. It keeps the generated toString, so its text starts with RoomTypePriceRange(.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * The Int fields need JSON numbers (Gson also accepts numeric strings), and a value that can't be
 * read as an integer makes Gson throw while parsing. detailPriceRange,
 * detailDiscountOriginalPrice, detailDiscountRemainDay and the stay-day fields are kept as the
 * strings that were sent. longStayDiscountBases reads the detail_long_stay_discount_bases key, not
 * a key named after the property. Equality compares all 32 properties, including that list.
 */
data class RoomTypePriceRange(
    @SerializedName("apartment_id")
    val apartmentId: Int?,
    @SerializedName("bookBtn")
    val bookBtn: BookBtn?,
    @SerializedName("created_datetime")
    val createdDatetime: String?,
    @SerializedName("detail_currency")
    val detailCurrency: String?,
    @SerializedName("detail_discount_day_range")
    val detailDiscountDayRange: String?,
    @SerializedName("detail_discount_desc")
    val detailDiscountDesc: String?,
    @SerializedName("detail_discount_expired")
    val detailDiscountExpired: Boolean?,
    @SerializedName("detail_discount_original_price")
    val detailDiscountOriginalPrice: String?,
    @SerializedName("detail_discount_remain_day")
    val detailDiscountRemainDay: String?,
    @SerializedName("detail_discount_start_already")
    val detailDiscountStartAlready: Boolean?,
    @SerializedName("detail_id")
    val detailId: String?,
    @SerializedName("detail_is_discount")
    val detailIsDiscount: Boolean?,
    @SerializedName("detail_max_price")
    val detailMaxPrice: Int?,
    @SerializedName("detail_min_price")
    val detailMinPrice: Int?,
    @SerializedName("detail_price_range")
    val detailPriceRange: String?,
    @SerializedName("detail_selected")
    val detailSelected: Boolean?,
    @SerializedName("detail_default_show")
    val detailDefaultShow: Boolean?,
    @SerializedName("detail_stay_day")
    val detailStayDay: String?,
    @SerializedName("discount_end_date")
    val discountEndDate: String?,
    @SerializedName("discount_start_date")
    val discountStartDate: String?,
    @SerializedName("discount_word")
    val discountWord: String?,
    @SerializedName("discount_word_eng")
    val discountWordEng: String?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("instruction")
    val instruction: String?,
    @SerializedName("modified_datetime")
    val modifiedDatetime: String?,
    @SerializedName("price_max")
    val priceMax: Int?,
    @SerializedName("price_max_per_day")
    val priceMaxPerDay: Int?,
    @SerializedName("price_min")
    val priceMin: Int?,
    @SerializedName("price_min_per_day")
    val priceMinPerDay: Int?,
    @SerializedName("price_plus")
    val pricePlus: Int?,
    @SerializedName("room_id")
    val roomId: Int?,
    @SerializedName("stay_day")
    val stayDay: String?,
    @SerializedName("detail_long_stay_discount_bases")
    val longStayDiscountBases: List<LongStayDiscount>?,
)
