package ui

import com.google.gson.annotations.SerializedName

/**
 * The is_ flags arrive as Strings, not Booleans, so any comparison must use the text value.
 */
data class FormData(
    @SerializedName("area")
    private val area: String,
    @SerializedName("building_name")
    private val buildingName: String,
    @SerializedName("cat_id")
    private val catId: String,
    @SerializedName("district")
    private val district: String,
    @SerializedName("is_area")
    private val isArea: String,
    @SerializedName("is_building")
    private val isBuilding: String,
    @SerializedName("is_district")
    private val isDistrict: String
)
