package app.report

import com.google.gson.annotations.SerializedName

/**
 * Pairs a Value with its Word under JSON keys value and word.
 */
data class StatTrend(

    @SerializedName("value")
    private val value: Value,

    @SerializedName("word")
    private val word: Word
)
