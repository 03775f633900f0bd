package ui

import com.google.gson.annotations.SerializedName

/**
 * hasData is an Int flag rather than a Boolean. Each dataset is one series of the chart.
 */
data class Value(
    @SerializedName("axis_x")
    val axisX: List<String>,
    @SerializedName("datasets")
    val datasets: List<TrendSeries>,
    @SerializedName("has_data")
    val hasData: Int,
    @SerializedName("meta")
    val meta: Meta,
    @SerializedName("year")
    val year: String
)
