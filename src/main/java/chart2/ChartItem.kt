package chart2

import com.google.gson.annotations.SerializedName

/**
 * One interval chart: its key and title, the range options (value.selected / value.options),
 * the series (data) and the pinned events.
 */
data class ChartItem(
    @SerializedName("key") val key: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("value") val value: ChartOptions?,
    @SerializedName("data") val data: List<ChartData?>?,
    @SerializedName("events") val events: List<PinPoint?>?
)

// The selected range and the ranges to choose from (name shown, value sent).
data class ChartOptions(
    @SerializedName("selected") val selected: String?,
    @SerializedName("options") val options: List<PairData>?
)
