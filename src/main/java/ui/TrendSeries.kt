package ui

import com.google.gson.annotations.SerializedName

/** One series of a chart: its label and one value a point of the x axis (empty where there is none). */
data class TrendSeries(
    @SerializedName("label")
    val label: String,
    @SerializedName("data")
    val data: List<String?>
)
