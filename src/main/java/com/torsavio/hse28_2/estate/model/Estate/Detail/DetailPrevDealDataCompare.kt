/*
 * Carries the comparison with a previous deal as Gson maps it from JSON, keeping percentage,
 * pos_or_neg, dates and price as raw strings.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * hasPrevTrans reads as false when the key is missing.
 */
data class DetailPrevDealDataCompare(
    @SerializedName("compare_percentage")
    val comparePercentage: String,
    @SerializedName("has_prev_trans")
    val hasPrevTrans: Boolean = false,
    @SerializedName("pos_or_neg")
    val posOrNeg: String,
    @SerializedName("prev_date")
    val prevDate: String,
    @SerializedName("prev_price")
    val prevPrice: String,
    @SerializedName("trans_hold_date")
    val transHoldDate: String
)
