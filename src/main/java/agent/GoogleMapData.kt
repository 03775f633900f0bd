/*
 * Maps the map block of the JSON detail payload, including coordinates, HTML snippets and static
 * map URLs.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * All seven fields are nullable, so absent keys are expected. Latitude and longitude arrive as
 * strings and must be parsed before any numeric use.
 */
data class GoogleMapData(
    @SerializedName("label")
    val label: String?,
    @SerializedName("latitude")
    val latitude: String?,
    @SerializedName("longitude")
    val longitude: String?,
    @SerializedName("mapHtml")
    val mapHtml: String?,
    @SerializedName("modalMapHtml")
    val modalMapHtml: String?,
    @SerializedName("staticMapUrl")
    val staticMapUrl: String?,
    @SerializedName("staticMapUrlLocal")
    val staticMapUrlLocal: String?,
)
