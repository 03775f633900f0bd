/*
 * Groups a plan statistics response: the date range, mode, adsGrade and buyRent values, the Plans
 * list and the Charts to draw.
 */
package app.beltebex.model

import com.google.gson.annotations.SerializedName

/**
 * showHtml is typed Any?, so Gson fills it with whatever JSON type arrives, such as a string, map
 * or list.
 */
data class PlanStatistic(
    @SerializedName("adsGrade")
    val adsGrade: String?,
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("buyRent")
    val buyRent: String?,
    @SerializedName("Charts")
    val charts: List<Chart>?,
    @SerializedName("endDate")
    val endDate: String?,
    @SerializedName("fromDate")
    val fromDate: String?,
    @SerializedName("mode")
    val mode: String?,
    @SerializedName("planId")
    val planId: String?,
    @SerializedName("Plans")
    val plans: List<Plan>?,
    @SerializedName("showHtml")
    val showHtml: Any?
)
