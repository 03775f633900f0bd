/*
 * Describes one detail-page chart parsed from JSON: its id, title, height, axis title and Data
 * series, the period, year, district and flat buttons, the district and flat index tables, and two
 * nested charts.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

/**
 * The type is recursive, because detailChart and detailFlatChart hold further DetailChart objects,
 * so one response can nest charts inside charts. Every field is nullable, so any key, hasData
 * included, may be absent.
 */
data class DetailChart(
    @SerializedName("ChartButtons_district")
    val chartBtnDistrict: Btn?,

    @SerializedName("ChartButtons_period")
    val chartBtnPeriod: Btn?,

    @SerializedName("ChartButtons_year")
    val chartBtnYear: Btn?,

    @SerializedName("ChartButtons_flat")
    val chartButtonsFlat: Btn?,

    @SerializedName("chart_height")
    val chartHeight: Int?,
    @SerializedName("chart_id")
    val chartId: String?,
    @SerializedName("chart_title")
    val chartTitle: String?,
    @SerializedName("chart_x_axis_title")
    val chartXAxisTitle: String?,
    @SerializedName("Datas")
    val datas: List<Data?>?,
    @SerializedName("hasdata")
    val hasData: Boolean?,
    @SerializedName("detail_epi_historical_data_btn")
    val detailEpiHistoricalDataBtn: Btn?,
    @SerializedName("detail_title")
    val detailTitle: String?,
    @SerializedName("detail_flat_title")
    val detailFlatTitle: String?,

    @SerializedName("detail_district_index")
    val detailDistrictIndex: List<DetailDistrictIndexItem>?,

    @SerializedName("detail_flat_index")
    val detailFlatIndex: List<DetailFlatIndexItem>?,

    @SerializedName("detail_chart")
    val detailChart: DetailChart?,

    @SerializedName("detail_flat_chart")
    val detailFlatChart: DetailChart?

)
