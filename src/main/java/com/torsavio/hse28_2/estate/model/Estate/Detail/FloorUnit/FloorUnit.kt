/*
 * Groups the states, blocks, floors and color legend lists with a default state and block
 * selection into one Gson-parsed Parcelable object.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.Block
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.State
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.TransactionsCombine
import kotlinx.parcelize.Parcelize

/**
 * The four lists are nullable, so an absent JSON array arrives as null rather than empty. A
 * missing is_house reads as false and a missing DetailTransactionsCombine reads as null.
 */
@Parcelize
data class FloorUnit(
    @field:SerializedName("States")
    val states: List<State>?,

    @field:SerializedName("Blocks")
    val blocks: List<Block>?,

    @field:SerializedName("Floors")
    val floors: List<FloorsItem>?,

    @field:SerializedName("ColorDesc")
    val colorDesc: List<ColorDesc>?,

    @field:SerializedName("default_select_state_no")
    val default_select_state_no: String,

    @field:SerializedName("default_select_block_no")
    val default_select_block_no: String,

    @field:SerializedName("is_house")
    val isHouse: Boolean=false,

    @field:SerializedName("DetailTransactionsCombine")
    val detailTransactionsCombine: TransactionsCombine? =null,
) : Parcelable
