/*
 * Holds one long-stay discount row parsed by Gson, with every key, ids and percentages included,
 * read as a nullable String.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * Gson turns a JSON number into its text, so an off_percentage of 10 arrives as "10" and callers
 * must parse it before doing arithmetic.
 */
data class LongStayDiscount(

	@field:SerializedName("apartment_id")
	val apartmentId: String? = null,

	@field:SerializedName("created_datetime")
	val createdDatetime: String? = null,

	@field:SerializedName("detail_month")
	val detailMonth: String? = null,

	@field:SerializedName("detail_percentage_off")
	val detailPercentageOff: String? = null,

	@field:SerializedName("detail_price_range")
	val detailPriceRange: String? = null,

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("modified_datetime")
	val modifiedDatetime: String? = null,

	@field:SerializedName("month")
	val month: String? = null,

	@field:SerializedName("off_percentage")
	val offPercentage: String? = null,

	@field:SerializedName("price_id")
	val priceId: String? = null,

	@field:SerializedName("room_id")
	val roomId: String? = null
)
