/*
 * Maps axis_x labels, whose entries may be null, together with untyped datasets and a year string.
 */
package app.report

import com.google.gson.annotations.SerializedName

data class StatTrendStartup(
    @SerializedName("axis_x")
    private val axisX: List<String?>,

    @SerializedName("datasets")
    private val datasets: List<Any>,

    @SerializedName("year")
    private val year: String

)
