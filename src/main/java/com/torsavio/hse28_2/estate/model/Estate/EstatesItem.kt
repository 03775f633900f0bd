/*
 * Models one estate search result as decoded by Gson, with each property bound to its JSON key
 * through @SerializedName, so the Kotlin names can differ from the wire names. Nearly every value
 * is a nullable String, even counts, prices and the price-change sign, so readers must null-check
 * and parse them. The cover picture, tags, transactions and detail are nested model types.
 */
package com.torsavio.hse28_2.estate.model.Estate

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.TransactionsCombine

/**
 * Only detail is a var, so it can be replaced after decoding, for example with a Detail.deepCopy
 * result; every other property is read-only. When an item is built in Kotlin code, hasYoutube is
 * an Int flag that defaults to 0 and searchTransactionsCombine defaults to null.
 */
data class EstatesItem(
    @SerializedName("CoverPic")
    val coverPic: CoverPic?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("picCount")
    val picCount: String?,
    @SerializedName("search_developer")
    val searchDeveloper: String?,
    @SerializedName("search_district")
    val searchDistrict: String?,
    @SerializedName("search_TransactionsCombine")
    val searchTransactionsCombine: TransactionsCombine? = null,
    @SerializedName("search_occupation_permit")
    val searchOccupationPermit: String?,
    @SerializedName("search_saleable_area_range")
    val searchSaleableAreaRange: String?,
    @SerializedName("search_saleable_sqprice")
    val searchSaleableSqprice: String?,
    @SerializedName("search_saleable_sqprice_compare_prev_month")
    val searchSaleableSqpriceComparePrevMonth: String?,
    @SerializedName("search_saleable_sqprice_compare_prev_month_pos_or_neg")
    val searchSaleableSqpriceComparePrevMonthPosOrNeg: String?,
    @SerializedName("search_saleable_sqprice_number")
    val searchSaleableSqpriceNumber: String?,
    @SerializedName("search_tags")
    val searchTags: List<SearchTag>?,
    @SerializedName("search_title")
    val searchTitle: String?,
    @SerializedName("search_url")
    val searchUrl: String?,
    @SerializedName("search_volume_3months")
    val searchVolume3months: String?,
    @SerializedName("Detail")
    var detail: Detail?,
    @SerializedName("hasYoutube")
    val hasYoutube: Int = 0,
    @SerializedName("is_district")
    val isDistrict: String?,
    @SerializedName("search_volume")
    val searchVolume: String?,
    @SerializedName("search_buy_count")
    val searchBuyCount: String?,
    @SerializedName("search_rent_count")
    val searchRentCount: String?,
    @SerializedName("search_2nd_yield_ratio")
    val search2ndYieldRatio: String?,

)
