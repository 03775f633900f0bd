/*
 * Turns one listing record from JSON into a Google Maps cluster item. The map position comes from
 * the latitude and longitude strings. Name and address become the marker title and snippet, and
 * zoomLevel sets its stacking order.
 */
package listing.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.google.maps.android.clustering.ClusterItem

data class PropertyItem(
    @SerializedName("AppPointer")
    val appPointer: AppPointer?,
    @SerializedName("CoverPic")
    val coverPic: CoverPic?,
    @SerializedName("detail_address")
    var detailAddress: String? = null,
    @SerializedName("detail_distance")
    var detailDistance: String?,
    @SerializedName("detail_lat")
    var detailLat: String?,
    @SerializedName("detail_long")
    var detailLong: String?,
    @SerializedName("detail_name")
    var detailName: String? = null,
    @SerializedName("detail_url")
    var detailUrl: String?,
    @SerializedName("detail_catid")
    var detailCatId: String?,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("remain_count")
    var remainCount: String? = null,
    var zoomLevel: Float = 0F
) :ClusterItem{
    val nameWithoutCount:String
        get() {
          // Example: detailName "Park (3)" with remainCount "3" gives "Park " with its trailing
          // space kept; a null remainCount searches for the text "(null)".
          return  detailName?.replace("($remainCount)","",false) ?: ""
        }

    override fun getPosition(): LatLng {
        return try {
            // A null coordinate falls back to 0.0 on its own, but a malformed string throws and
            // sends both coordinates to (0, 0).
            LatLng(detailLat?.toDouble() ?: 0.0, detailLong?.toDouble() ?: 0.0)
        } catch (ex: Exception) {
            LatLng(0.0, 0.0)
        }
    }

    override fun getTitle(): String {
        return detailName ?: ""
    }

    override fun getSnippet(): String {
        return detailAddress ?: ""
    }

    override fun getZIndex(): Float {
       // zoomLevel has no @SerializedName, so Gson fills it only from a "zoomLevel" key; otherwise
       // it stays 0.
       return  zoomLevel
    }
}
