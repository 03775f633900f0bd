/*
 * One chart series parsed from JSON: its title, type, colour, index and format, plus a list of
 * ChartValue entries.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a series missing any key still parses; seriesFormat is typed Any?,
 * so Gson fills it with whatever JSON shape arrives.
 */
data class Data(
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("series_color")
    val seriesColor: String?,
    @SerializedName("series_format")
    val seriesFormat: Any?,
    @SerializedName("series_index")
    val seriesIndex: Int?,
    @SerializedName("series_title")
    val seriesTitle: String?,
    @SerializedName("series_type")
    val seriesType: String?,
    @SerializedName("Values")
    val values: List<ChartValue?>?
)
