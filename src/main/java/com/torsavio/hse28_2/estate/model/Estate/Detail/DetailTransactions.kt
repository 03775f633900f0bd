/*
 * Maps one page of transaction listing results from JSON with Gson. Each @SerializedName key,
 * including "_desktopResultsTpl" and capitalized ones such as "Items", must match the JSON
 * exactly, or that property is not filled.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * pageLimit is kept as the String that was sent. showHtml is Any?, so Gson turns a JSON object
 * into a map, an array into a list and a number into a Double.
 */
data class DetailTransactions(
    @SerializedName("_desktopResultsTpl")
    val desktopResultsTpl: String,
    @SerializedName("hidePagination")
    val hidePagination: Boolean,
    @SerializedName("Items")
    val items: List<Item>,
    @SerializedName("ListingPaginator")
    val listingPaginator: ListingPaginator,
    @SerializedName("metaPageDesc")
    val metaPageDesc: String,
    @SerializedName("metaPageTitle")
    val metaPageTitle: String,
    @SerializedName("_mobileResultsTpl")
    val mobileResultsTpl: String,
    @SerializedName("pageLimit")
    val pageLimit: String,
    @SerializedName("SearchBtn")
    val searchBtn: SearchBtn,
    @SerializedName("searchDesc")
    val searchDesc: String,
    @SerializedName("SearchForm")
    val searchForm: SearchForm,
    @SerializedName("setForceMobilePagination")
    val setForceMobilePagination: Boolean,
    @SerializedName("showHtml")
    val showHtml: Any?
)
