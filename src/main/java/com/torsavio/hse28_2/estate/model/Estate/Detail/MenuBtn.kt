/*
 * Gson model holding a btns list, which stays null when JSON omits it, plus string defaultSelect
 * and number.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class MenuBtn (

	@field:SerializedName("btns") val btns : List<Btn>? = null,
	@field:SerializedName("defaultSelect") val defaultSelect : String,
	@field:SerializedName("number") val number : String
)
