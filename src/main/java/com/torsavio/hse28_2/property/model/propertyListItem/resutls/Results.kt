/*
 * Holds one page of property search results decoded from JSON by Gson: the listing items,
 * pagination data, search parameter strings and page display flags. Gson sets each property from
 * the key named in its SerializedName annotation, and a key absent from the JSON leaves that
 * property null. Every property is nullable, and the items list can also hold null entries, so
 * callers must null-check both.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.resutls

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender

/**
 * Keys must match the JSON exactly, including case: "Items" and "ListingPaginator" are capitalised
 * while "plan_id" is snake case. A Kotlin property can be renamed without changing the JSON
 * mapping, but changing an annotation string changes which key is read.
 */
data class Results(
    @SerializedName("baseUrl")
    val baseUrl: String?,
    @SerializedName("buyRent")
    val buyRent: String?,
    @SerializedName("confirm_redirect_str")
    val confirmRedirectStr: String?,
    @SerializedName("hasCatPopularFeature")
    val hasCatPopularFeature: Boolean?,
    @SerializedName("hidePagination")
    val hidePagination: Boolean?,
    @SerializedName("isMyListing")
    val isMyListing: Boolean?,
    @SerializedName("isReturnNewMenu")
    val isReturnNewMenu: Boolean?,
    @SerializedName("Items")
    val items: List<SearchRender?>?,
    @SerializedName("ListingPaginator")
    val listingPaginator: ListingPaginator?,
    @SerializedName("load_source_desc")
    val loadSourceDesc: String?,
    @SerializedName("mobilePageChannel")
    val mobilePageChannel: String?,
    @SerializedName("other_source_search_url")
    val otherSourceSearchUrl: String?,
    @SerializedName("params_search_str")
    val paramsSearchStr: String?,
    @SerializedName("params_show")
    val paramsShow: String?,
    @SerializedName("params_show_nocount")
    val paramsShowNocount: String?,
    @SerializedName("plan_id")
    val planId: Int?,
    @SerializedName("plan_id_more_search_open")
    val planIdMoreSearchOpen: Boolean?,
    @SerializedName("searchDesc")
    val searchDesc: String?,
    @SerializedName("setForceMobilePagination")
    val setForceMobilePagination: Boolean?,
    @SerializedName("total_count_str")
    val totalCountStr: String?,
    @SerializedName("CreatePosterBox")
    val createPosterBox: CreatePosterBox?
)
