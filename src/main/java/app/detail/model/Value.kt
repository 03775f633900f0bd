/*
 * Maps one chart point: an x-axis label and its value, both strings.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

data class ChartValue(
    @SerializedName("chart_x_axis_value")
    var chartXAxisValue: String?,
    @SerializedName("value")
    var value: String?
)
