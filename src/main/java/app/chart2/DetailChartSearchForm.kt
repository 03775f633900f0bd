/*
 * Carries the search parameters behind a chart, decoded by Gson and parcelable.
 */
package app.chart2

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only stateNo may be null, and month is an Int rather than a String.
 */
@Parcelize
data class DetailChartSearchForm(
    @SerializedName("cat_id")
    val catId: String,
    @SerializedName("state_no")
    val stateNo: String?,
    @SerializedName("month")
    val month: Int,
    @SerializedName("selectBtn")
    val selectBtn: String
) : Parcelable
