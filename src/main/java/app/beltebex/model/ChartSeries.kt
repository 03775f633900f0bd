/*
 * Describes one plotted series: its color, index, title and type as strings, and its points as
 * ChartValue entries read from JSON.
 */
package app.beltebex.model

import com.google.gson.annotations.SerializedName

data class ChartSeries(
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("series_color")
    val seriesColor: String?,
    @SerializedName("series_index")
    val seriesIndex: String?,
    @SerializedName("series_title")
    val seriesTitle: String?,
    @SerializedName("series_type")
    val seriesType: String?,
    @SerializedName("Values")
    val values: List<ChartValue>?
) {
    /**
     * Prints under the label Data rather than the class name, and renders values through each
     * ChartValue's own toString.
     */
    override fun toString(): String =
        "Data(appCodeString=$appCodeString, seriesColor=$seriesColor, seriesIndex=$seriesIndex, " +
            "seriesTitle=$seriesTitle, seriesType=$seriesType, values=$values)"
}
