package nearby

import com.google.gson.annotations.SerializedName
import listing.model.CoverPic

/**
 * One nearby place or estate of the estate page's findNearBy answer (a list per facility type).
 * estate is set for an estate, whose picture is its thumbnail. id and lat / lng place the place on
 * the map list sheet's map.
 */
data class MapItem(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("distance")
    val distance: String? = null,
    @SerializedName("estate")
    val estate: CoverPic? = null,
    @SerializedName("lat")
    val lat: String? = null,
    @SerializedName("lng")
    val lng: String? = null,
    // The place's point and name where lat / lng / name are missing.
    @SerializedName("latitude")
    val fallbackLat: String? = null,
    @SerializedName("longitude")
    val fallbackLng: String? = null,
    @SerializedName("title")
    val fallbackName: String? = null
)
