/*
 * Records the filter values carried in a response, namely ad id, change mode, company, days
 * before, sort order, page and user ids; ad id and days are Int.
 */
package changelog

import com.google.gson.annotations.SerializedName

data class FormData(
    @SerializedName("ad_id")
    val adId: Int,
    @SerializedName("change_mode")
    val changeMode: String,
    @SerializedName("company")
    val company: String,
    @SerializedName("days_before")
    val daysBefore: Int,
    @SerializedName("order_by")
    val orderBy: String,
    @SerializedName("page")
    val page: String,
    @SerializedName("user_ids")
    val userIds: List<String>
)
