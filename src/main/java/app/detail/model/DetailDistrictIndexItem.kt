/*
 * One district's index entry: a key and name, labels for the index and for the week and month
 * percentage changes, and a list of DetailDistrictIndexLatest readings.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

/**
 * Apart from the first, the properties keep the snake_case JSON key as their Kotlin name, so
 * callers read them by those names.
 */
data class DetailDistrictIndexItem(
    @SerializedName("detail_district_index_latest")
    val detailDistrictIndexLatest: List<DetailDistrictIndexLatest>?,
    @SerializedName("detail_district_index_key")
    val detail_district_index_key: String?,
    @SerializedName("detail_district_index_name")
    val detail_district_index_name: String?,
    @SerializedName("detail_index_name")
    val detail_index_name: String?,
    @SerializedName("detail_diff_percentage_week_name")
    val detail_diff_percentage_week_name: String?,
    @SerializedName("detail_diff_percentage_month_name")
    val detail_diff_percentage_month_name: String?
)
