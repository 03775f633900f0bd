/*
 * One vertical axis entry of a Chart, with its format, series and title, all strings.
 */
package app.beltebex.model

import com.google.gson.annotations.SerializedName

data class VAxe(
    @SerializedName("format")
    val format: String?,
    @SerializedName("series")
    val series: String?,
    @SerializedName("title")
    val title: String?
)
