/*
 * Gson model of a chart response: nullable Item rows and two nullable note strings.
 */
package app.chart

import com.google.gson.annotations.SerializedName

data class Chart(
    @SerializedName("Items")
    var items: List<Item>?,
    @SerializedName("chart_note_diff")
    var chart_note_diff: String?,
    @SerializedName("chart_note_bias")
    var chart_note_bias: String?
)
