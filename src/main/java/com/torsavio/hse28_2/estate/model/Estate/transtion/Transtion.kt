/*
 * Holds one estate record that Gson builds from JSON, with each @SerializedName linking a JSON key
 * to a Kotlin property. Every property is nullable, so a key missing from the JSON leaves null
 * there instead of failing. The list properties may also hold null items. Nested objects such as
 * the combined transactions, the transaction history and the header navigation entries are parsed
 * into their own types.
 */
package com.torsavio.hse28_2.estate.model.Estate.transtion

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailInfoTablePairItem
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.TransactionHistoryDetail
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.TransactionsCombine
import app.search.HeaderNavigationsItem

data class Transtion(
    @SerializedName("buyRent")
    val buyRent: String?,
    @SerializedName("cat_id")
    val catId: String?,
    @SerializedName("detail_address")
    val detailAddress: String?,
    @SerializedName("detail_info_table_pair")
    val detailInfoTablePair: List<DetailInfoTablePairItem?>?,
    @SerializedName("detail_name")
    val detailName: String?,
    @SerializedName("detail_name_2")
    val detailName2: String?,
    @SerializedName("detail_pageno")
    val detailPageno: String?,
    @SerializedName("detail_stateno")
    val detailStateno: String?,
    @SerializedName("detail_url")
    val detailUrl: String?,
    @SerializedName("DetailTransactionsCombine")
    val transactionsCombine: TransactionsCombine?,
    @SerializedName("block_no")
    val blockNo: String?,
    @SerializedName("detail_block_name")
    val detailBlockName: String?,
    @SerializedName("detail_remark_start_date")
    val detailRemarkStartDate: String?,
    @SerializedName("detail_state_block_name")
    val detailStateBlockName: String?,
    @SerializedName("state_no")
    val stateNo: String?,
    @SerializedName("TransactionHistoryDetail")
    val transactionHistoryDetail: TransactionHistoryDetail?,
    @SerializedName("header_navigations")
    val headerNavigations: List<HeaderNavigationsItem?>?
)
