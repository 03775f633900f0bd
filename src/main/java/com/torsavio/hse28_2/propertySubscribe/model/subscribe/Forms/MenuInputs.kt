/*
 * Holds one set of search-menu inputs, mapped from JSON by Gson using the key in each
 * SerializedName annotation. Every field is a nullable String, so a missing or null key leaves the
 * field null, and ranges, prices and IDs are kept as raw text.
 */
package com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms

import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equality and copy cover all twenty-two fields, and Gson matches each field
 * by its JSON key, not by its constructor position.
 */
data class MenuInputs(
    @SerializedName("sub_customname")
    val subCustomname: String?,
    @SerializedName("targetWindow")
    val targetWindow: String?,
    @SerializedName("areaOption")
    val areaOption: String?,
    @SerializedName("areaRange")
    val areaRange: String?,
    @SerializedName("areaRange_by_text")
    val areaRange_by_text: String?,
    @SerializedName("roomRange")
    val roomRange: String?,
    @SerializedName("buyRent")
    val buyRent: String?,
    @SerializedName("cat_ids")
    val catIds: String?,
    @SerializedName("floors")
    val floors: String?,
    @SerializedName("landlordAgency")
    val landlordAgency: String?,
    @SerializedName("locations")
    val locations: String?,
    @SerializedName("mainType")
    val mainType: String?,
    @SerializedName("price")
    val price: String?,
    @SerializedName("price_by_text")
    val price_by_text: String?,
    @SerializedName("propertyDoSearchVersion")
    val propertyDoSearchVersion: String?,
    @SerializedName("search_words")
    val searchWords: String?,
    @SerializedName("search_words_thing")
    val searchWordsThing: String?,
    @SerializedName("search_words_value")
    val searchWordsValue: String?,
    @SerializedName("sortBy")
    val sortBy: String?,
    @SerializedName("yearRange")
    val yearRange: String?,
    @SerializedName("direction")
    val direction: String?,
    @SerializedName("mobilePageChannel")
    val mobilePageChannel: String?
)
