/*
 * Gson-decoded district entry whose properties each bind to the JSON key named in their
 * annotation.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

/**
 * Private properties are still filled by Gson through reflection but cannot be read from other
 * code; detailPositiveFlag, unlike the rest, is a non-null Int, so a missing key leaves it 0
 * rather than null.
 */
data class DetailDistrictItem(
    @SerializedName("cat_id") private val catId: Int?,
    @SerializedName("compare_month_buy") private val compareMonthBuy: String?,
    @SerializedName("compare_month_rent") private val compareMonthRent: String?,
    @SerializedName("count_buy") private val countBuy: Int?,
    @SerializedName("count_rent") private val countRent: Int?,
    @SerializedName("detail_act_sqprice") val detailActSqprice: String?,
    @SerializedName("detail_compare_monthly") val detailCompareMonthly: String?,
    @SerializedName("detail_name") val detailName: String?,
    @SerializedName("detail_positive_flag") val detailPositiveFlag: Int,
    @SerializedName("detail_url") val detailUrl: String?,
    @SerializedName("detail_url_word") private val detailUrlWord: String?,
    @SerializedName("id") private val id: Int?,
    @SerializedName("month") private val month: String?,
    @SerializedName("saleable_sqprice_buy") private val saleableSqpriceBuy: Int?,
    @SerializedName("saleable_sqprice_rent") private val saleableSqpriceRent: Int?
)
