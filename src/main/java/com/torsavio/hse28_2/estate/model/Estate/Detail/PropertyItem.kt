/*
 * Gson maps each search_-prefixed JSON key onto a camel-case property; all are strings except
 * searchPropertyPic, a nested SearchPropertyPic object.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * Price and area stay strings, so nothing here parses them as numbers.
 */
data class PropertyItem (

	@field:SerializedName("search_catName") val searchCatName : String,
	@field:SerializedName("search_buyRent") val searchBuyRent : String,
	@field:SerializedName("search_salesArea") val searchSalesArea : String,
	@field:SerializedName("search_url") val searchUrl : String,
	@field:SerializedName("search_priceDesc") val searchPriceDesc : String,
	@field:SerializedName("search_districtUrl") val searchDistrictUrl : String,
	@field:SerializedName("search_PropertyPic") val searchPropertyPic : SearchPropertyPic
)
