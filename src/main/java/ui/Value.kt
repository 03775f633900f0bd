package ui

import com.google.gson.annotations.SerializedName

/**
 * hasData is an Int flag rather than a Boolean. datasets elements are untyped Gson maps or lists.
 */
data class Value(
    @SerializedName("axis_x")
    val axisX: List<String>,
    @SerializedName("datasets")
    val datasets: List<Any>,
    @SerializedName("has_data")
    val hasData: Int,
    @SerializedName("meta")
    val meta: Meta,
    @SerializedName("year")
    val year: String
)
