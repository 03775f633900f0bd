/*
 * Gson model pairing a url and description with integer width and height, each bound by its JSON
 * key.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class Main (

	@field:SerializedName("desc") val desc : String,
	@field:SerializedName("height") val height : Int,
	@field:SerializedName("url") val url : String,
	@field:SerializedName("width") val width : Int
)
