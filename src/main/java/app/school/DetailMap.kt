/*
 * Wraps the optional GoogleMap2 location that Gson reads from the "googleMap" key.
 */
package app.school

import com.google.gson.annotations.SerializedName

data class DetailMap(
    @SerializedName("googleMap") val googleMap: GoogleMap2?
)
