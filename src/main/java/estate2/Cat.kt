/*
 * Models a JSON object with address and coordinate strings and a nested list of State entries,
 * bound through Gson key names.
 */
package estate2

import com.google.gson.annotations.SerializedName

/**
 * catGeox and catGeoy are kept as strings, not numbers.
 */
data class Cat(
    @SerializedName("cat_entrance_duration_year")
    val catEntranceDurationYear: String,
    @SerializedName("cat_geoaddr")
    val catGeoaddr: String,
    @SerializedName("cat_geoaddr_eng")
    val catGeoaddrEng: String,
    @SerializedName("cat_geox")
    val catGeox: String,
    @SerializedName("cat_geoy")
    val catGeoy: String,
    @SerializedName("states")
    val states: List<State>
)
