package app.map.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.google.maps.android.clustering.ClusterItem

/**
 * One district or estate on the property map with its listing count; an estate is a map marker.
 */
data class ResultCat(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("count")
    val count: String,
    @SerializedName("latitude")
    val latitude: String?,
    @SerializedName("longitude")
    val longitude: String?,
    @SerializedName("children")
    val children: List<ResultCat>?,
    // A district (true) holds estates as children; an estate is a marker.
    @SerializedName("isDistrct")
    val isDistrct: Boolean = false,
    // The zoom at which a tap on the estate's cluster shows it.
    @SerializedName("zoomLevel")
    val zoomLevel: Float = 0f
) : ClusterItem {

    // An unreadable coordinate places the marker at 0,0.
    override fun getPosition(): LatLng =
        LatLng(latitude?.toDoubleOrNull() ?: 0.0, longitude?.toDoubleOrNull() ?: 0.0)

    override fun getTitle(): String = name

    override fun getSnippet(): String = count

    override fun getZIndex(): Float = 0f
}
