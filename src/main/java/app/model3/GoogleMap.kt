/*
 * Carries one map entry from JSON: coordinates, embeddable map HTML for page and modal views, and
 * static map image URLs.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Latitude and longitude stay strings as sent, so any numeric use needs a parse that can fail.
 */
@Parcelize
data class GoogleMap2(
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
    val staticMapUrl: String,
    @SerializedName("staticMapUrlLocal")
    val staticMapUrlLocal: String
) : Parcelable
