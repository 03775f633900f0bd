/*
 * Wraps the FloorX list found under the capitalized JSON key Floors, which stays null when that
 * key is absent.
 */
package app.estate

import com.google.gson.annotations.SerializedName

data class Floor(
    @SerializedName("Floors")
    var floors: List<FloorX>?
)
