/*
 * Holds a full set of property-listing search inputs as one immutable value that Gson maps to and
 * from JSON, with each property bound to its wire key by SerializedName so Kotlin names can differ
 * from keys such as cat_ids. Range filters travel as strings, id filters as string lists, and
 * page, price bounds and owner id as integers. As a data class it gets equals, hashCode and copy,
 * so a caller can reuse one set of inputs while changing a single field, for example copy(page =
 * page + 1).
 */
package com.torsavio.hse28_2.propertySubscribe.model.subscribe

import com.google.gson.annotations.SerializedName

/**
 * Gson builds instances of a class like this, which lacks a no-argument constructor, without
 * running its constructor, so the null defaults apply only when Kotlin code constructs it
 * directly, and a key missing from JSON leaves even a non-nullable property null. Numbers read
 * into propertyIds or searchWordsValue, typed Any, come back from Gson as Double, so an id sent as
 * 5 reads back as 5.0.
 */
data class PropertyListingInputsAdapter(
    @SerializedName("areaBuildSales")
    val areaBuildSales: String,
    @SerializedName("areaRanges")
    val areaRanges: String,
    @SerializedName("buyRent")
    val buyRent: String,
    @SerializedName("cat_ids")
    val catIds: List<String>,
    @SerializedName("district_group_ids")
    val districtGroupIds: List<String>,
    @SerializedName("district_ids")
    val districtIds: List<String>,
    @SerializedName("_dummy")
    val _dummy: String,
    @SerializedName("dummy")
    val dummy: String,
    @SerializedName("greenWhiteForm")
    val greenWhiteForm: String,
    @SerializedName("highlight_property_id")
    val highlightPropertyId: Int,
    @SerializedName("histExcludeds")
    val histExcludeds: List<String>,
    @SerializedName("house_main_type_ids")
    val houseMainTypeIds: List<String>? = null,
    @SerializedName("house_other_main_type_id_fix")
    val houseOtherMainTypeIdFix: Int,
    @SerializedName("house_other_main_type_ids")
    val houseOtherMainTypeIds: List<String>? = null,
    @SerializedName("house_other_sub_main_type_ids")
    val houseOtherSubMainTypeIds: List<String>? = null,
    @SerializedName("house_search_tag_ids")
    val houseSearchTagIds: List<String>,
    @SerializedName("is_grid_mode")
    val isGridMode: Boolean,
    @SerializedName("landlordAgency")
    val landlordAgency: String,
    @SerializedName("location")
    val location: String,
    @SerializedName("locations")
    val locations: String,
    @SerializedName("mainTypes")
    val mainTypes: String,
    @SerializedName("mobilePageChannel")
    val mobilePageChannel: String,
    @SerializedName("myResultEmpty")
    val myResultEmpty: Boolean,
    @SerializedName("myfav")
    val myfav: Boolean,
    @SerializedName("myitem")
    val myitem: Boolean,
    @SerializedName("myitemMode")
    val myitemMode: String,
    @SerializedName("mylisting_owner_id")
    val mylistingOwnerId: Int,
    @SerializedName("myvisited")
    val myvisited: Boolean,
    @SerializedName("page")
    val page: Int,
    @SerializedName("priceRanges")
    val priceRanges: String,
    @SerializedName("price_str")
    val priceStr: String,
    @SerializedName("property_ids")
    val propertyIds: List<Any>,
    @SerializedName("rentPriceRanges")
    val rentPriceRanges: String,
    @SerializedName("rentprice_high")
    val rentpriceHigh: Int,
    @SerializedName("rentprice_low")
    val rentpriceLow: Int,
    @SerializedName("rentprice_selection_index")
    val rentpriceSelectionIndex: Int,
    @SerializedName("rentprice_str")
    val rentpriceStr: String,
    @SerializedName("roomRanges")
    val roomRanges: String,
    @SerializedName("searchTags")
    val searchTags: String,
    @SerializedName("search_words")
    val searchWords: String,
    @SerializedName("search_words_thing")
    val searchWordsThing: String,
    @SerializedName("search_words_value")
    val searchWordsValue: Any?,
    @SerializedName("sortBy")
    val sortBy: String,
    @SerializedName("sortings")
    val sortings: String,
    @SerializedName("yearRanges")
    val yearRanges: String,
    @SerializedName("floors")
    val floors: String
)
