/*
 * Holds one listing page as Gson reads it from JSON: the items, block and layout-type Option
 * lists, a nested ListingPaginator, template, meta and search strings, and display flags. Each
 * annotated field takes the JSON key named in its SerializedName, so the underscore keys fill
 * desktopResultsTpl and mobileResultsTpl.
 */
package app.listing

import com.google.gson.annotations.SerializedName

/**
 * Private properties are readable only inside this class but still count in the generated equals,
 * hashCode, toString and copy, while the two unannotated vars are matched by their own names.
 */
data class LayoutListing(
    @SerializedName("appCodeString")
    private val appCodeString: String,
    @SerializedName("blockOptions")
    val blockOptions: List<Option>,
    @SerializedName("_desktopResultsTpl")
    private val desktopResultsTpl: String,
    @SerializedName("hidePagination")
    private val hidePagination: Boolean,
    @SerializedName("Items")
    val items: List<Item2>,
    @SerializedName("layoutTypeOptions")
    val layoutTypeOptions: List<Option>,
    @SerializedName("ListingPaginator")
    private val listingPaginator: ListingPaginator,
    @SerializedName("maxItemShown")
    val maxItemShown: Int,
    @SerializedName("metaPageDesc")
    private val metaPageDesc: String,
    @SerializedName("metaPageTitle")
    private val metaPageTitle: String,
    @SerializedName("_mobileResultsTpl")
    private val mobileResultsTpl: String,
    @SerializedName("newPropId")
    val newPropId: String,
    @SerializedName("noPicPath")
    private val noPicPath: String,
    @SerializedName("pageLimit")
    private val pageLimit: String,
    @SerializedName("searchDesc")
    private val searchDesc: String,
    @SerializedName("setForceMobilePagination")
    private val setForceMobilePagination: Boolean,
    @SerializedName("showHtml")
    private val showHtml: Any?,
    var detail_header_deal_data_sort_by_roomtype: String? = null,
    var name: String? = null
)
