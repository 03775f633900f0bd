/*
 * One name/value point of a series. The value is kept as an unparsed String.
 */
package chart

import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("name")
    val name: String?,
    @SerializedName("value")
    val value: String?
)
