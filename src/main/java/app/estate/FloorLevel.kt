/*
 * Wraps the single dropdown_str text nested under a FloorX's floorLevel key.
 */
package app.estate

import com.google.gson.annotations.SerializedName

data class FloorLevel(
    @SerializedName("dropdown_str")
    var dropdownStr: String?
)
