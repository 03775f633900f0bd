/*
 * Holds one transaction history record parsed from JSON by Gson, with each property bound to its
 * JSON key through a field-level SerializedName annotation and a nested detail object alongside
 * the text fields.
 */
package com.torsavio.hse28_2.estate.model.Estate.transhistory

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailInfoTablePairItem
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.TransactionHistoryDetail

/**
 * Every property and list element is nullable, so a key that is missing or null in the JSON is
 * held as null; the nested detail reads a capitalised key, unlike the snake_case keys above it.
 */
data class TransactionHistory(

    @field:SerializedName("block_no")
    val blockNo: String?,

    @field:SerializedName("cat_id")
    val catId: String?,

    @field:SerializedName("detail_address")
    val detailAddress: String?,

    @field:SerializedName("detail_block_name")
    val detailBlockName: String?,

    @field:SerializedName("detail_info_table_pair")
    val detailInfoTablePair: List<DetailInfoTablePairItem?>?,

    @field:SerializedName("detail_name")
    val detailName: String?,

    @field:SerializedName("detail_name_2")
    val detailName2: String?,

    @field:SerializedName("detail_remark_start_date")
    val detailRemarkStartDate: String?,

    @field:SerializedName("detail_state_block_name")
    val detailStateBlockName: String?,

    @field:SerializedName("detail_url")
    val detailUrl: String?,

    @field:SerializedName("state_no")
    val stateNo: String?,

    @field:SerializedName("TransactionHistoryDetail")
    val transactionHistoryDetail: TransactionHistoryDetail?
)
