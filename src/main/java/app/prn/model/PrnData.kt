/*
 * Gson data model for the top-level payload, which nests BuildingData under "building_data" and
 * DefaultSelected under "default_selected"; every property is nullable, and count and the IDs are
 * kept as strings.
 */
package app.prn.model

import com.google.gson.annotations.SerializedName

data class PrnData(
    @SerializedName("building_data") val buildingData: BuildingData?,
    @SerializedName("cat") val cat: String?,
    @SerializedName("cat_id") val catId: String?,
    @SerializedName("count") val count: String?,
    @SerializedName("default_selected") val defaultSelected: DefaultSelected?,
    @SerializedName("district_id") val districtId: String?,
    @SerializedName("error_msg") val errorMsg: String?,
    @SerializedName("location_id") val locationId: String?
)
