/*
 * Holds one JSON record whose sixteen fields Gson fills by matching each @SerializedName key.
 * @Parcelize lets Android write it to and read it back from a Parcel, so it can be passed in a
 * Bundle or Intent.
 */
package app.chart2

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every field is a non-null String, including counts, prices, dates and the has-data flag, so
 * callers must parse numbers themselves.
 */
@Parcelize
data class DealTrendSearchItem(
    @SerializedName("trend_act_sq_price")
    val trendActSqPrice: String,
    @SerializedName("trend_catfatherid")
    val trendCatfatherid: String,
    @SerializedName("trend_catid")
    val trendCatid: String,
    @SerializedName("trend_count")
    val trendCount: String,
    @SerializedName("trend_date")
    val trendDate: String,
    @SerializedName("trend_draw")
    val trendDraw: String,
    @SerializedName("trend_hasdata")
    val trendHasdata: String,
    @SerializedName("trend_id")
    val trendId: String,
    @SerializedName("trend_loss")
    val trendLoss: String,
    @SerializedName("trend_sqprice")
    val trendSqprice: String,
    @SerializedName("trend_stateno")
    val trendStateno: String,
    @SerializedName("trend_tarea")
    val trendTarea: String,
    @SerializedName("trend_total_act_area")
    val trendTotalActArea: String,
    @SerializedName("trend_turnover")
    val trendTurnover: String,
    @SerializedName("trend_unknowncount")
    val trendUnknowncount: String,
    @SerializedName("trend_win")
    val trendWin: String
) : Parcelable
