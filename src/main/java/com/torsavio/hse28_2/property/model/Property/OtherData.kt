/*
 * Carries category and search fields from a JSON response, each mapped by Gson through its
 * SerializedName key; unlike HomePropertyList and NameValue, it is not Parcelable.
 */
package com.torsavio.hse28_2.property.model.Property

import com.google.gson.annotations.SerializedName

/**
 * Only catId and catLevel are declared non-null; every other field is nullable, and all values are
 * kept as strings.
 */
data class OtherData(
    @SerializedName("cat_id")
    val catId: String,
    @SerializedName("cat_level")
    val catLevel: String,
    @SerializedName("buyRent")
    val buyRent: String?,
    @SerializedName("locations")
    val locations: String?,
    @SerializedName("mainTypes")
    val mainTypes: String?,
    @SerializedName("mobilePageChannel")
    val mobilePageChannel: String?,
    @SerializedName("search_words")
    val searchWords: String?,
    @SerializedName("search_words_thing")
    val searchWordsThing: String?,
    @SerializedName("search_words_value")
    val searchWordsValue: String?,
    @SerializedName("highlight_property_id")
    val highlightPropertyId: String?
)
