/*
 * Map location read by Gson. The coordinates, including the _geo_x/_geo_y pair, arrive as Strings
 * to convert, the map height is an Int, and two static map URLs are given, one of them local.
 */
package app.school

import com.google.gson.annotations.SerializedName

data class GoogleMap2(
    @SerializedName("dynamic_map_height") val dynamicMapHeight: Int?,
    @SerializedName("_geo_x") val geoX: String?,
    @SerializedName("_geo_y") val geoY: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("latitude") val latitude: String?,
    @SerializedName("longitude") val longitude: String?,
    @SerializedName("staticMapUrl") val staticMapUrl: String?,
    @SerializedName("staticMapUrlLocal") val staticMapUrlLocal: String?

)
