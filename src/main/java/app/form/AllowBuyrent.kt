/*
 * Gson-mapped buy and rent flags; missing keys deserialize as true.
 */
package app.form

import com.google.gson.annotations.SerializedName

data class AllowBuyrent(
	@field:SerializedName("buy")
	val buy: Boolean = true,

	@field:SerializedName("rent")
	val rent: Boolean = true
)
