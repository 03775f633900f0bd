/*
 * Gson model for one flat-index group: a key and names plus the labels for weekly and monthly
 * change, with the figures themselves held in a nullable list of DetailFlatIndexLatest rows.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

data class DetailFlatIndexItem(
    @SerializedName("detail_flat_index_latest") val detailFlatIndexLatest: List<DetailFlatIndexLatest>?,
    @SerializedName("detail_flat_index_key") val detail_flat_index_key: String?,
    @SerializedName("detail_flat_index_name") val detail_flat_index_name: String?,
    @SerializedName("detail_index_name") private val detail_index_name: String?,
    @SerializedName("detail_diff_percentage_week_name") val detail_diff_percentage_week_name: String?,
    @SerializedName("detail_diff_percentage_month_name") val detail_diff_percentage_month_name: String?
)
