/*
 * A name and description pair attached to a Chart, parsed by Gson.
 */
package app.beltebex.model

import com.google.gson.annotations.SerializedName

data class ChartDesc(
    @SerializedName("name")
    val name: String?,
    @SerializedName("desc")
    val desc: String?
)
