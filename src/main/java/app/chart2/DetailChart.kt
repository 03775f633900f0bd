/*
 * Describes one chart screen as decoded by Gson, with JSON keys in mixed casing mapped through
 * @SerializedName. It holds ids and titles, its search form, three optional button sets, three
 * chart data series, a trend search block and three flags. @Parcelize writes the whole nested tree
 * into a Parcel, so each nested type must itself be parcelable.
 */
package app.chart2

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only the three button sets are nullable; every other property is declared non-null.
 */
@Parcelize
data class DetailChart(
    @SerializedName("id")
    val id: String,
    @SerializedName("chart_name")
    val chartName: String,
    @SerializedName("chart_title")
    val chartTitle: String,
    @SerializedName("SearchForm")
    val searchForm: DetailChartSearchForm,
    @SerializedName("ChartButtons")
    val chartButtons: ChartButtons?,
    @SerializedName("ChartButtons_bed")
    val chartButtonsBed: ChartButtons?,
    @SerializedName("ChartButtons_unit_rent")
    val chartButtonsUnitRent: ChartButtons?,
    @SerializedName("ChartData_build_sqprice")
    val chartDataBuildSqprice: ChartData,
    @SerializedName("ChartData_saleable_sqprice")
    val chartDataSaleableSqprice: ChartData,
    @SerializedName("ChartData_volume")
    val chartDataVolume: ChartData,
    @SerializedName("DealTrendSearch")
    val dealTrendSearch: DealTrendSearch,
    @SerializedName("hasdata")
    val hasdata: Boolean,
    @SerializedName("isRent")
    val isRent: Boolean,
    @SerializedName("isReturn")
    val isReturn: Boolean
) : Parcelable
