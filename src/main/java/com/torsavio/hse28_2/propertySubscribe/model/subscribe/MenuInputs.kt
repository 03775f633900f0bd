/*
 * Holds a property subscription's search inputs as strings for Gson. Each field is tied to its
 * JSON key by @SerializedName, so a Kotlin name such as catIds can differ from its key, cat_ids.
 */
package com.torsavio.hse28_2.propertySubscribe.model.subscribe

import com.google.gson.annotations.SerializedName

/**
 * Only mainType is nullable and has a default. Every other field is a non-null String, including
 * ranges and flags such as isEmail.
 */
data class MenuInputs(
    @SerializedName("areaOption")
    val areaOption: String,
    @SerializedName("areaRange")
    val areaRange: String,
    @SerializedName("buyRent")
    val buyRent: String,
    @SerializedName("cat_ids")
    val catIds: String,
    @SerializedName("floors")
    val floors: String,
    @SerializedName("isEmail")
    val isEmail: String,
    @SerializedName("landlordAgency")
    val landlordAgency: String,
    @SerializedName("locations")
    val locations: String,
    @SerializedName("mainType")
    val mainType: String? = null,
    @SerializedName("price")
    val price: String,
    @SerializedName("propertyDoSearchVersion")
    val propertyDoSearchVersion: String,
    @SerializedName("roomRange")
    val roomRange: String,
    @SerializedName("search_words_thing")
    val searchWordsThing: String,
    @SerializedName("sortBy")
    val sortBy: String,
    @SerializedName("targetWindow")
    val targetWindow: String,
    @SerializedName("yearRange")
    val yearRange: String
)
