package ui

import com.google.gson.annotations.SerializedName

/**
 * Latitude and longitude are kept as Strings and must be parsed before use as coordinates.
 */
data class GoogleMap(
    @SerializedName("label")
    private val label: String,
    @SerializedName("latitude")
    private val latitude: String,
    @SerializedName("longitude")
    private val longitude: String,
    @SerializedName("mapHtml")
    private val mapHtml: String,
    @SerializedName("modalMapHtml")
    private val modalMapHtml: String,
    @SerializedName("staticMapUrl")
    private val staticMapUrl: String
)
