/*
 * Maps one listing search response through Gson. It carries the items, the paginator, page
 * metadata, the echoed SearchForm and an optional Chart. Unlike PaymentBonusScheme, it is not
 * Parcelable.
 */
package image

import chart.Chart
import com.google.gson.annotations.SerializedName

/**
 * bannerHtml, showHtml and headerNavigations are typed Any, so Gson fills them with whatever JSON
 * shape arrives and readers must cast. chart defaults to null only when the class is built from
 * Kotlin.
 */
data class Results2(
    @SerializedName("bannerHtml")
    var bannerHtml: Any?,
    @SerializedName("header_navigations")
    var headerNavigations: List<Any>,
    @SerializedName("hidePagination")
    var hidePagination: Boolean,
    @SerializedName("is_mobile")
    var isMobile: Boolean,
    @SerializedName("Items")
    var items: List<Item2>,
    @SerializedName("ListingPaginator")
    var listingPaginator: ListingPaginator2,
    @SerializedName("metaPageDesc")
    var metaPageDesc: String,
    @SerializedName("metaPageTitle")
    var metaPageTitle: String,
    @SerializedName("pageLimit")
    var pageLimit: String,
    @SerializedName("searchDesc")
    var searchDesc: String,
    @SerializedName("SearchForm")
    var searchForm: SearchForm,
    @SerializedName("setForceMobilePagination")
    var setForceMobilePagination: Boolean,
    @SerializedName("showHtml")
    var showHtml: Any?,
    @SerializedName("followDesc")
    var followDesc: String,
    @SerializedName("Chart")
    var chart:Chart?=null
)
