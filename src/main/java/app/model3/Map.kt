/*
 * Groups a location's raw geo_x and geo_y strings, page URLs and a nested GoogleMap2 that Gson
 * builds from the googleMap key.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes the nested GoogleMap2 through its own Parcelable code, so both classes must
 * stay Parcelable.
 */
@Parcelize
data class MapLocation(
    @SerializedName("geo_x")
    val geoX: String,
    @SerializedName("geo_y")
    val geoY: String,
    @SerializedName("googleMap")
    val googleMap: GoogleMap2,
    @SerializedName("gotoMapUrl")
    val gotoMapUrl: String,
    @SerializedName("headerBackUrl")
    val headerBackUrl: String,
    @SerializedName("scriptSrc")
    val scriptSrc: String
) : Parcelable
