/*
 * Holds a constituent-estates section: a title, a saleable square-price title, and a list of
 * DetailDistrictItem entries in which both the list and its elements may be null.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

data class DetailConstituentEstates(
    @SerializedName("detail_title")
    val detailTitle: String?,
    @SerializedName("epi_districts_saleable_sqprice_title")
    val epiDistrictsSaleableSqpriceTitle: String?,
    @SerializedName("Items")
    val items: List<DetailDistrictItem?>?
)
