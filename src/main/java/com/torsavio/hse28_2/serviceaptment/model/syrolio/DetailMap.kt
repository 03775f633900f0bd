/*
 * Holds map data for a location as Gson reads it; unlike the sibling models, its JSON keys are
 * camelCase.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

data class DetailMap2(
	@field:SerializedName("label")
	val label: String? = null,

	@field:SerializedName("latitude")
	val latitude: String? = null,

	@field:SerializedName("longitude")
	val longitude: String? = null,

	@field:SerializedName("mapHtml")
	val mapHtml: String? = null,

	@field:SerializedName("modalMapHtml")
	val modalMapHtml: String? = null,

	@field:SerializedName("staticMapUrl")
	val staticMapUrl: String? = null,

	@field:SerializedName("staticMapUrlLocal")
	val staticMapUrlLocal: String? = null
)
