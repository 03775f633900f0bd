/*
 * Models a room type and its price rows as Gson reads them. RoomTypeItem carries size and price
 * ranges, a nested BookBtn and a list of RoomTypePrice, and each field is bound to its JSON key by
 * @SerializedName.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * Prices and sizes arrive as strings, so they must be parsed before they are compared; as text,
 * "900" sorts after "1000". isSubmitted is an Int while the other flags are Boolean, and json
 * stays an unparsed string.
 */
data class RoomTypeItem(
    @SerializedName("apartment_id")
    val apartmentId: String?,
    @SerializedName("bookBtn")
    val bookBtn: BookBtn?,
    @SerializedName("detail_has_days")
    val detailHasDays: List<Int>?,
    @SerializedName("detail_id")
    val detailId: String?,
    @SerializedName("detail_is_discount_period")
    val detailIsDiscountPeriod: Boolean?,
    @SerializedName("detail_name")
    val detailName: String?,
    @SerializedName("detail_price_currency")
    val detailPriceCurrency: String?,
    @SerializedName("detail_price_range")
    val detailPriceRange: String?,
    @SerializedName("detail_selected")
    val detailSelected: Boolean?,
    @SerializedName("detail_size_range")
    val detailSizeRange: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("is_submitted")
    val isSubmitted: Int?,
    @SerializedName("json")
    val json: String?,
    @SerializedName("price_max")
    val priceMax: String?,
    @SerializedName("price_min")
    val priceMin: String?,
    @SerializedName("price_plus")
    val pricePlus: String?,
    @SerializedName("RoomTypePriceRange")
    val roomTypePriceRange: List<RoomTypePriceRange>?,
    @SerializedName("size_max")
    val sizeMax: String?,
    @SerializedName("size_min")
    val sizeMin: String?,
    @SerializedName("sorting")
    val sorting: String?,
    @SerializedName("type_name")
    val typeName: String?,
    @SerializedName("type_name_eng")
    val typeNameEng: String?,
    @SerializedName("visible")
    val visible: String?,
    @SerializedName("category")
    val category: String? = null,
    @SerializedName("name")
    val name: String? = null,
    /** The room type's price rows, each in a group (the enquiry form lists one group or the available ones). */
    @SerializedName("prices")
    val prices: List<RoomTypePrice>? = null
)

/**
 * One price row. Rows are grouped by groupKey. isAvailable is null when the key is absent, so
 * treat null separately from false.
 */
data class RoomTypePrice(
    @SerializedName("id")
    val id: String?,
    @SerializedName("group_key")
    val groupKey: String?,
    @SerializedName("is_available")
    val isAvailable: Boolean?,
    @SerializedName("price_text")
    val priceText: String?,
    @SerializedName("remark")
    val remark: String?,
    @SerializedName("size")
    val size: String?
)
