/*
 * Holds the parsed detail of one deal, mapped from JSON by Gson through the keys in each
 * @SerializedName, so JSON keys may differ from the Kotlin names. It carries a single DealItem, a
 * list of DealItems, table pairs, title, address, pictures and navigation entries.
 */
package com.torsavio.hse28_2.estate.model.transactionDetail

import com.google.gson.annotations.SerializedName
import app.picture.SliderPictures
import app.search.HeaderNavigationsItem

/**
 * Every property is nullable, so a key missing from the JSON leaves its property null.
 */
data class TransactionsDetail(
    @SerializedName("header_navigations")
    val headerNavigations: List<HeaderNavigationsItem>? = null,
    @SerializedName("deal_id")
    val dealId: String?,
    @SerializedName("DealItem")
    val dealItem: DealItem?,
    @SerializedName("DealItems")
    val dealItems: List<DealItem>?,
    @SerializedName("detail_info_table_pair")
    val detailInfoTablePair: List<DetailInfoTablePair>?,
    @SerializedName("detail_title")
    val detailTitle: String?,
    @SerializedName("detail_address")
    val detailAddress: String?,
    @SerializedName("SliderPictures")
    val sliderPictures: SliderPictures? = null,
    @SerializedName("cat_id")
    val catId: String?,
    @SerializedName("detail_unit_id")
    val detailUnitId: String?,
    @SerializedName("detail_url")
    val detailUrl: String?
)
