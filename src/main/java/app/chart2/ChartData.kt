/*
 * Holds a chart's titles, a has-data flag and its points, read by Gson and parcelable through
 * Parcelize. The getters below have no backing fields, so neither Gson nor Parcelize stores them.
 */
package app.chart2

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChartData(
    @SerializedName("title")
    val title: String,
    @SerializedName("y_chart_title")
    val yChartTitle: String,
    @SerializedName("x_chart_title")
    val xChartTitle: String,
    @SerializedName("hasData")
    val hasData: Boolean,
    @SerializedName("ChartValues")
    val chartValues: List<ChartValues>?
) : Parcelable {
    // The estate detail's charts read the same fields under these names.
    val name: String get() = title
    val show: Boolean get() = hasData
    /**
     * Null whenever chartValues is null.
     */
    val data: List<ChartValues>? get() = chartValues
}
