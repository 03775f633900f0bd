/*
 * Holds one chart parsed by Gson: its title, height, x-axis title and descriptions, with the
 * plotted series in datas and the vertical axes in vAxes.
 */
package app.beltebex.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable because Gson leaves a field null when its JSON key is absent.
 */
data class Chart(
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("chart_height")
    val chartHeight: Int?,
    @SerializedName("chart_id")
    val chartId: String?,
    @SerializedName("chart_title")
    val chartTitle: String?,
    @SerializedName("ChartDescs")
    val chartDescs: List<ChartDesc>?,
    @SerializedName("chart_x_axis_title")
    val chartXAxisTitle: String?,
    @SerializedName("Datas")
    val datas: List<ChartSeries>?,
    @SerializedName("has_data")
    val hasData: Boolean?,
    @SerializedName("vAxes")
    val vAxes: List<VAxe>?
)
