/*
 * Wraps the list of building units that Gson reads from the JSON key "data".
 */
package app.building

import com.google.gson.annotations.SerializedName

data class BuildingUnit (
    @SerializedName("data") val unitList: List<Data>
)
