/*
 * A named link read by Gson, with both name and url optional.
 */
package app.school

import com.google.gson.annotations.SerializedName

data class Hotproperty(
    @SerializedName("name") val name: String?,
    @SerializedName("url") val url: String?
)
