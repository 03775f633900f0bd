/*
 * Gson model for a detail page's latest three months or land registry transaction block, holding
 * its search form, record flag, items, paginator, buttons and description texts; nullable fields
 * may be missing.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * When hasRecord is missing from the JSON, it reads as false whether or not Gson applies this
 * default.
 */
data class DetailLatest3MonthsOrLandRegTrans(
    @SerializedName("SearchForm")
    val SearchForm: DetailLatestSearchForm,
    @SerializedName("hasRecord")
    val hasRecord: Boolean = false,
    @SerializedName("Items")
    val items: List<Item>?,
    @SerializedName("landregDesc")
    val landregDesc: String,
    @SerializedName("Latest3MonthsTransactions")
    val latest3MonthsTransactions: Any?,
    @SerializedName("latest3monthsDesc")
    val latest3monthsDesc: String,
    @SerializedName("ListingPaginator")
    val listingPaginator: ListingPaginator?,
    @SerializedName("MenuBtn")
    val menuBtn: MenuBtn?,
    @SerializedName("SearchBtn")
    val SearchBtn: MenuBtn?,
    @SerializedName("questionMarkDesc")
    val questionMarkDesc: String
)
