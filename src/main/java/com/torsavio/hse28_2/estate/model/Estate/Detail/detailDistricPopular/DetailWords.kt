/*
 * Holds a nested JSON object of text fields that Gson fills by the keys given in SerializedName.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.detailDistricPopular

import com.google.gson.annotations.SerializedName

/**
 * Any missing key leaves its field null.
 */
data class DetailWords(
    @SerializedName("detail_estate_information_title")
    val detailEstateInformationTitle: String?,
    @SerializedName("detail_estate_favourite")
    val detailEstateFavourite: String?,
    @SerializedName("detail_estate_popular_title")
    val detailEstatePopularTitle: String?,
    @SerializedName("detail_estate_type")
    val detailEstateType: String?
)
