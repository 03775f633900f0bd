/*
 * Holds one transaction history record that Gson decodes from JSON, with a nested FloorUnit under
 * the FloorGroup key.
 */
package com.torsavio.hse28_2.estate.model.Estate.transactionsCombine

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.FloorUnit
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel read and write code, so FloorUnit must also be Parcelable.
 */
@Parcelize
data class TransactionHistoryDetail(
    @SerializedName("FloorGroup"   ) val floorGroup  : FloorUnit,
    @SerializedName("cat_id"       ) val cat_id      : String?,
    @SerializedName("state_no"     ) val state_no    : String?,
    @SerializedName("block_no"     ) val block_no    : String?
) : Parcelable
