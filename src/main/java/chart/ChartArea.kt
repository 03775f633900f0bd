/*
 * Carries the bottom, left, right and top values and the setChartArea flag of a chart area, each
 * nullable and read from JSON by key.
 */
package chart

import com.google.gson.annotations.SerializedName

data class ChartArea(
    @SerializedName("bottom")
    private val bottom: Int?,
    @SerializedName("left")
    private val left: Int?,
    @SerializedName("right")
    private val right: Int?,
    @SerializedName("setChartArea")
    private val setChartArea: Boolean?,
    @SerializedName("top")
    private val top: Int?
)
