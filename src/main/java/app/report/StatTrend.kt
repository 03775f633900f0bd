package app.report

import com.google.gson.annotations.SerializedName
import app.report.Value as MetricsGroup
import app.report.Word as WordLabels

/**
 * Pairs a MetricsGroup value with its WordLabels under JSON keys value and word.
 */
data class StatTrend(

    @SerializedName("value")
    private val value: MetricsGroup,

    @SerializedName("word")
    private val word: WordLabels
)
