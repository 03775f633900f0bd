/*
 * Gson maps a label, coordinates, map markup and a static map URL into Strings.
 */
package ui

import com.google.gson.annotations.SerializedName

/**
 * latitude and longitude are Strings and must be parsed before any numeric use.
 */
data class GoogleMap(
    @SerializedName("label")
    val label: String,
    @SerializedName("latitude")
    val latitude: String,
    @SerializedName("longitude")
    val longitude: String,
    @SerializedName("mapHtml")
    val mapHtml: String,
    @SerializedName("modalMapHtml")
    val modalMapHtml: String,
    @SerializedName("staticMapUrl")
    val staticMapUrl: String
)
