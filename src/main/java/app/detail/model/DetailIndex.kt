/*
 * Gson model for an index summary that reuses the weekly and monthly change keys of
 * DetailFlatIndexLatest and adds a display name for each, plus a title and an index name.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

/**
 * detailEpiOrEri is private, so Gson fills it but only code inside this class can read it.
 */
data class DetailIndex(
    @SerializedName("detail_diff_percentage_month") val detailDiffPercentageMonth: String?,
    @SerializedName("detail_diff_percentage_month_name") val detailDiffPercentageMonthName: String?,
    @SerializedName("detail_diff_percentage_week") val detailDiffPercentageWeek: String?,
    @SerializedName("detail_diff_percentage_week_name") val detailDiffPercentageWeekName: String?,
    @SerializedName("detail_diff_positive_flag_month") val detailDiffPositiveFlagMonth: Int?,
    @SerializedName("detail_diff_positive_flag_week") val detailDiffPositiveFlagWeek: Int?,
    @SerializedName("detail_epi_or_eri") private val detailEpiOrEri: String?,
    @SerializedName("detail_index") val detailIndex: String?,
    @SerializedName("detail_index_name") val detailIndexName: String?,
    @SerializedName("detail_title") val detailTitle: String?
)
