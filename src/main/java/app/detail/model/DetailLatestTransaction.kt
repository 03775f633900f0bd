/*
 * Maps the latest-transactions section of a detail response from JSON: a title, transaction rows,
 * a more-button flag, search-form values and link strings.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item

/**
 * The Items list uses the explicitly imported Item, not this package's Item, since an explicit
 * import shadows same-package classes.
 */
data class DetailLatestTransaction(
    @SerializedName("detail_more_estates_btn")
    var detailMoreEstatesBtn: ChartButton?,
    @SerializedName("detail_title")
    var detailTitle: String?,
    @SerializedName("historyMoreUrl")
    var historyMoreUrl: String?,
    @SerializedName("isMoreBtn")
    var isMoreBtn: Boolean?,
    @SerializedName("Items")
    var items: List<Item>?,
    @SerializedName("searchForm_catid")
    var searchFormCatid: String?,
    @SerializedName("searchForm_stateno")
    var searchFormStateno: String?,
    @SerializedName("transactionBuyUrl")
    var transactionBuyUrl: String?,
    @SerializedName("transactionMoreUrl")
    var transactionMoreUrl: String?,
    @SerializedName("transactionRentUrl")
    var transactionRentUrl: String?
)
