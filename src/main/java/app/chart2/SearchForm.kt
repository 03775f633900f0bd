/*
 * Holds the filter, date-range and paging values of one search as an immutable object. Gson maps
 * it to the listed JSON keys, and Android can pass it inside a Bundle or Intent because it is
 * Parcelable.
 */
package app.chart2

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class SearchForm(
    @SerializedName("block_id")
    val blockId: Int,
    @SerializedName("block_no")
    val blockNo: Int,
    @SerializedName("cat_id")
    val catId: String,
    @SerializedName("get_prev_transaction")
    val getPrevTransaction: Int,
    @SerializedName("page")
    val page: Int,
    @SerializedName("page_limit")
    val pageLimit: Int,
    @SerializedName("select")
    val select: String,
    @SerializedName("state_id")
    val stateId: Int,
    @SerializedName("state_no")
    val stateNo: String,
    @SerializedName("unit_id")
    val unitId: Int,
    @SerializedName("end_date")
    val endDate: String,
    @SerializedName("end_date_day_zero")
    val endDateDayZero: String,
    @SerializedName("month")
    val month: Int,
    @SerializedName("searchDate")
    val searchDate: Boolean,
    @SerializedName("selectBtn")
    val selectBtn: String,
    @SerializedName("start_date")
    val startDate: String,
    @SerializedName("start_date_day_zero")
    val startDateDayZero: String
): Parcelable
