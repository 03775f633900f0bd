/*
 * Wraps one ChartWord, which is read from the JSON key chart_word.
 */
package app.report

import com.google.gson.annotations.SerializedName

data class ChartWordTitle(

    @SerializedName("chart_word")
    private val chartWord: ChartWord
)
