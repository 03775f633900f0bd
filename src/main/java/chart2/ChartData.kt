package chart2

import com.google.gson.annotations.SerializedName

// One series of a chart: its name, line colour and points.
data class ChartData(
    @SerializedName("name") val name: String?,
    @SerializedName("color") val color: String?,
    @SerializedName("values") val values: List<Value?>?
)
