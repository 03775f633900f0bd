/*
 * A name and value string pair mapped by Gson; either may be null.
 */
package app.form

import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("name") val name: String?,
    @SerializedName("value") val value: String?
)
