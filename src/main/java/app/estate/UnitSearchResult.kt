package app.estate

import app.building.Data
import com.google.gson.annotations.SerializedName

/**
 * The units found for a chosen floor.
 */
data class UnitSearchResult(
    @SerializedName("units")
    var units: List<Data>?
)
