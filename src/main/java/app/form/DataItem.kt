/*
 * Gson-mapped name and value pair whose two flags default to false when it is built in Kotlin.
 */
package app.form

import com.google.gson.annotations.SerializedName

data class DataItem(

	@field:SerializedName("name")
	val name: String,

	@field:SerializedName("value")
	val value: String,

	@field:SerializedName("selected")
	val selected: Boolean = false,

	@field:SerializedName("is_house")
	val is_house: Boolean = false
)
