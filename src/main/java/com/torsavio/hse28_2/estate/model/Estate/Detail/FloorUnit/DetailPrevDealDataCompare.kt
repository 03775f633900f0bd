/*
 * Carries comparison data against a previous transaction as Gson maps it from JSON; it is
 * Parcelable so it can be passed in a Bundle.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only hasPrevTrans is typed; the percentage, sign, dates and price all stay strings as received.
 */
@Parcelize
data class DetailPrevDealDataCompare(

	@field:SerializedName("compare_percentage")
	val comparePercentage: String,

	@field:SerializedName("has_prev_trans")
	val hasPrevTrans: Boolean,

	@field:SerializedName("pos_or_neg")
	val posOrNeg: String,

	@field:SerializedName("prev_date")
	val prevDate: String,

	@field:SerializedName("prev_price")
	val prevPrice: String,

	@field:SerializedName("trans_hold_date")
	val transHoldDate: String,
): Parcelable
