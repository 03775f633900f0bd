/*
 * Holds one promotion as Gson reads it, with English and local variants of title and description,
 * and its start and end times kept as raw strings.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * Only detail_expired is Boolean; show, detail_show and sorting are Strings, so ordering by
 * sorting as text puts "10" before "9" unless it is parsed to a number first.
 */
data class Promotion(

	@field:SerializedName("apartment_id")
	val apartmentId: String? = null,

	@field:SerializedName("desc")
	val desc: String? = null,

	@field:SerializedName("desc_eng")
	val descEng: String? = null,

	@field:SerializedName("detail_desc")
	val detailDesc: String? = null,

	@field:SerializedName("detail_expired")
	val detailExpired: Boolean? = null,

	@field:SerializedName("detail_period")
	val detailPeriod: String? = null,

	@field:SerializedName("detail_show")
	val detailShow: String? = null,

	@field:SerializedName("detail_title")
	val detailTitle: String? = null,

	@field:SerializedName("end_datetime")
	val endDatetime: String? = null,

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("show")
	val show: String? = null,

	@field:SerializedName("sorting")
	val sorting: String? = null,

	@field:SerializedName("start_datetime")
	val startDatetime: String? = null,

	@field:SerializedName("title")
	val title: String? = null,

	@field:SerializedName("title_eng")
	val titleEng: String? = null
)
