/*
 * One chart point, pairing an x-axis value with its value, both kept as strings.
 */
package app.beltebex.model

import com.google.gson.annotations.SerializedName

data class ChartValue(
    @SerializedName("chart_x_axis_value")
    val chartXAxisValue: String?,
    @SerializedName("value")
    val value: String?
) {
    /**
     * Appears inside ChartSeries text under the label Value.
     */
    override fun toString(): String =
        "Value(chartXAxisValue=$chartXAxisValue, value=$value)"
}
