/*
 * Groups three FacSrvFee objects from the capitalized keys Facilities, Features and Fees with a
 * title and a flag. Key matching is case-sensitive, so lowercase keys would leave them null.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

data class DetailFacSrvFee (
        @SerializedName("detail_shown_field")
        val detailShownField: Boolean?,
        @SerializedName("detail_title")
        val detailTitle: String?,
        @SerializedName("Facilities")
        val facilities: FacSrvFee?,
        @SerializedName("Features")
        val features: FacSrvFee?,
        @SerializedName("Fees")
        val fees: FacSrvFee?
)
