/*
 * Gson maps seven String fields, covering area, building and district names with their matching
 * is_ keys.
 */
package ui

import com.google.gson.annotations.SerializedName

/**
 * isArea, isBuilding and isDistrict stay Strings, not Booleans.
 */
data class FormData(
    @SerializedName("area")
    val area: String,
    @SerializedName("building_name")
    val buildingName: String,
    @SerializedName("cat_id")
    val catId: String,
    @SerializedName("district")
    val district: String,
    @SerializedName("is_area")
    val isArea: String,
    @SerializedName("is_building")
    val isBuilding: String,
    @SerializedName("is_district")
    val isDistrict: String
)
