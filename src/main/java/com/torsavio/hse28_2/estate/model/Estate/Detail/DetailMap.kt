/*
 * Holds a detail record's map data as Gson reads it from JSON, binding each property to the key in
 * its SerializedName without parsing anything.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * Only the two coordinates are nullable, and they stay strings rather than numbers.
 */
data class DetailMap(
    @SerializedName("label")
    val label: String,
    @SerializedName("latitude")
    val latitude: String?,
    @SerializedName("longitude")
    val longitude: String?,
    @SerializedName("mapHtml")
    val mapHtml: String,
    @SerializedName("modalMapHtml")
    val modalMapHtml: String,
    @SerializedName("staticMapUrl")
    val staticMapUrl: String,
    @SerializedName("staticMapUrlLocal")
    val staticMapUrlLocal: String
)
