/*
 * One latest reading for a district index: the index and the week and month percentage changes,
 * each kept as a String, plus an Int flag per period and a name.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

/**
 * The index and percentages arrive as strings, so any arithmetic needs parsing first; the flags
 * are Int? rather than Boolean, so the JSON numbers are passed through unchanged.
 */
data class DetailDistrictIndexLatest(
    @SerializedName("detail_diff_percentage_month")
    val detailDiffPercentageMonth: String?,
    @SerializedName("detail_diff_percentage_week")
    val detailDiffPercentageWeek: String?,
    @SerializedName("detail_diff_positive_flag_month")
    val detailDiffPositiveFlagMonth: Int?,
    @SerializedName("detail_diff_positive_flag_week")
    val detailDiffPositiveFlagWeek: Int?,
    @SerializedName("detail_district_index_latest_name")
    val detailDistrictIndexLatestName: String?,
    @SerializedName("detail_index")
    val detailIndex: String?

)
