/*
 * Groups the chart's Btn list with default and selected color codes. Only btns is public.
 */
package chart

import com.google.gson.annotations.SerializedName

/**
 * showHtml is Any?, so its runtime type follows the JSON value.
 */
data class ChartBtns(
    @SerializedName("appCodeString")
    private val appCodeString: String?,
    @SerializedName("Btns")
    val btns: List<Btn>?,
    @SerializedName("default_colorcode")
    private val defaultColorcode: String?,
    @SerializedName("selected_colorcode")
    private val selectedColorcode: String?,
    @SerializedName("showHtml")
    private val showHtml: Any?
)
