/*
 * Holds a table's items and display settings as parsed by Gson.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * Being Any?, displayHtml and showHtml come back as String, Double, Boolean, List or Map, matching
 * the JSON.
 */
data class DetailTable(

	@field:SerializedName("appCodeString")
	val appCodeString: String? = null,

	@field:SerializedName("displayHtml")
	val displayHtml: Any? = null,

	@field:SerializedName("items")
	val items: List<DetailTablePairItem>? = null,

	@field:SerializedName("showHtml")
	val showHtml: Any? = null,

	@field:SerializedName("td_nowrap")
	val tdNowrap: Boolean? = null
)
