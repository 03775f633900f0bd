/*
 * Gson model of one chart row, where every field, including counts, averages, stdev and date, is a
 * nullable String, so callers must parse the numbers and handle missing keys themselves.
 */
package app.chart

import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("avg_diff")
    var avgDiff: String?,
    @SerializedName("avg_diff_epi")
    var avgDiffEpi: String?,
    @SerializedName("avg_diff_hsb")
    var avgDiffHsb: String?,
    @SerializedName("count_invalid")
    var countInvalid: String?,
    @SerializedName("count_valid")
    var countValid: String?,
    @SerializedName("count_valid_epi")
    var countValidEpi: String?,
    @SerializedName("date")
    var date: String?,
    @SerializedName("id")
    var id: String?,
    @SerializedName("stdev")
    var stdev: String?,
    @SerializedName("avg_bias")
    var avgBias: String?,
    @SerializedName("avg_bias_hsb")
    var avgBiasHsb: String?
)
