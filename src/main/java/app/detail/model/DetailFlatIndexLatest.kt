/*
 * One row of a flat-index group, decoded by Gson: the index value and its weekly and monthly
 * percentage changes arrive as strings, each change paired with an Int positive flag.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

data class DetailFlatIndexLatest(
    @SerializedName("detail_diff_percentage_month") val detailDiffPercentageMonth: String?,
    @SerializedName("detail_diff_percentage_week") val detailDiffPercentageWeek: String?,
    @SerializedName("detail_diff_positive_flag_month") val detailDiffPositiveFlagMonth: Int?,
    @SerializedName("detail_diff_positive_flag_week") val detailDiffPositiveFlagWeek: Int?,
    @SerializedName("detail_flat_index_latest_name") val detailFlatIndexLatestName: String?,
    @SerializedName("detail_index") val detailIndex: String?
)
