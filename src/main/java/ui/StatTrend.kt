/*
 * Pairs chart data (Value) with its label strings (Word) for the stat_trend part of
 * TransactionDataDetail.
 */
package ui

import com.google.gson.annotations.SerializedName

data class StatTrend(
    @SerializedName("value")
    val value: Value,
    @SerializedName("word")
    val word: Word
)
