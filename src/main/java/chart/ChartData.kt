/*
 * One chart series: its axis name, type and color, plus the Item points under the JSON key
 * "Items".
 */
package chart

import com.google.gson.annotations.SerializedName

data class ChartData(
    @SerializedName("axis_color")
    private val axisColor: String?,
    @SerializedName("axis_name")
    val axisName: String?,
    @SerializedName("axis_type")
    val axisType: String?,
    @SerializedName("Items")
    val items: List<Item>?
)
