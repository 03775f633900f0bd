/*
 * Holds a whole search response read by Gson: the result items, page metadata, paging flags and
 * the nested SearchForm, all Parcelable so it can go into a Bundle.
 */
package app.chart2

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Keys with a leading underscore map to the two template fields; pageLimit is kept as a string.
 */
@Parcelize
data class DealTrendSearch(
    @SerializedName("_desktopResultsTpl")
    val desktopResultsTpl: String,
    @SerializedName("hidePagination")
    val hidePagination: Boolean,
    @SerializedName("Items")
    val items: List<DealTrendSearchItem>,
    @SerializedName("metaPageDesc")
    val metaPageDesc: String,
    @SerializedName("metaPageTitle")
    val metaPageTitle: String,
    @SerializedName("_mobileResultsTpl")
    val mobileResultsTpl: String,
    @SerializedName("pageLimit")
    val pageLimit: String,
    @SerializedName("searchDesc")
    val searchDesc: String,
    @SerializedName("SearchForm")
    val searchForm: SearchForm,
    @SerializedName("setForceMobilePagination")
    val setForceMobilePagination: Boolean
) : Parcelable
