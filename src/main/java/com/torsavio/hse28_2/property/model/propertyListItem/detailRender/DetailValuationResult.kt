/*
 * Holds the outcome of a valuation request as parsed by Gson; all fields are nullable, and it is
 * not Parcelable.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import com.google.gson.annotations.SerializedName

data class DetailValuationResult(
    @SerializedName("declaimer")
    val declaimer: String?,
    @SerializedName("price_str")
    val priceStr: String?,
    @SerializedName("success")
    val success: Boolean?,
    @SerializedName("valuation_date")
    val valuationDate: String?
)
