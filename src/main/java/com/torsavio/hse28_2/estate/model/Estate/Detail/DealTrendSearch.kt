/*
 * Gson-mapped search result page that holds the result items, page metadata, display templates and
 * the search form in one object.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys mix cases and underscore prefixes, so each field needs its own SerializedName.
 * Because showHtml is typed Any?, Gson fills it with whatever JSON shape arrives, such as a map, a
 * list or a string.
 */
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
    val setForceMobilePagination: Boolean,
    @SerializedName("showHtml")
    val showHtml: Any?
)
