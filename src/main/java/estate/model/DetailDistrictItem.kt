/*
 * Carries one district's buy and rent figures, decoded by Gson from snake_case JSON keys.
 * Parcelize generates the Parcelable code, so instances can travel in Bundles or Intents between
 * Android components.
 */
package estate.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every field except detailPositiveFlag is nullable, so readers must handle absent values. The
 * flag is a plain Int. Counts, monthly comparisons and saleable square prices each come as a buy
 * and rent pair.
 */
@Parcelize
data class DetailDistrictItem(
    @SerializedName("cat_id")
    val catId: Int?,
    @SerializedName("compare_month_buy")
    val compareMonthBuy: String?,
    @SerializedName("compare_month_rent")
    val compareMonthRent: String?,
    @SerializedName("count_buy")
    val countBuy: Int?,
    @SerializedName("count_rent")
    val countRent: Int?,
    @SerializedName("detail_act_sqprice")
    val detailActSqprice: String?,
    @SerializedName("detail_compare_monthly")
    val detailCompareMonthly: String?,
    @SerializedName("detail_name")
    val detailName: String?,
    @SerializedName("detail_positive_flag")
    val detailPositiveFlag: Int,
    @SerializedName("detail_url")
    val detailUrl: String?,
    @SerializedName("detail_url_word")
    val detailUrlWord: String?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("month")
    val month: String?,
    @SerializedName("saleable_sqprice_buy")
    val saleableSqpriceBuy: Int?,
    @SerializedName("saleable_sqprice_rent")
    val saleableSqpriceRent: Int?
) : Parcelable
