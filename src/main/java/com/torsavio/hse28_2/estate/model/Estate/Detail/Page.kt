/*
 * Gson model of one page link: num, a current flag, and a url that may be null.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class Page (

	@field:SerializedName("isCurrent") val isCurrent : Boolean,
	@field:SerializedName("num") val num : String,
	@field:SerializedName("url") val url : String?
)
