/*
 * Carries the search filters returned inside Results2, read by Gson, with ids, years and keywords
 * as strings.
 */
package image

import com.google.gson.annotations.SerializedName

/**
 * page and pageLimit are Int here while Results2.pageLimit is a String, so compare them only after
 * converting. newpropertyIds holds untyped elements.
 */
data class SearchForm(
    @SerializedName("developer_id")
    var developerId: String,
    @SerializedName("district_id")
    var districtId: String,
    @SerializedName("keyword")
    var keyword: String,
    @SerializedName("newproperty_ids")
    var newpropertyIds: List<Any>,
    @SerializedName("page")
    var page: Int,
    @SerializedName("page_limit")
    var pageLimit: Int,
    @SerializedName("permit_year")
    var permitYear: String,
    @SerializedName("price_high")
    var priceHigh: Int,
    @SerializedName("price_low")
    var priceLow: Int,
    @SerializedName("release_year")
    var releaseYear: String,
    @SerializedName("searchText")
    var searchText: String
)
