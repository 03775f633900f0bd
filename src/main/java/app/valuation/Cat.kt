/*
 * Holds location data read from JSON by Gson: an address in two languages and x/y coordinates, all
 * kept as strings rather than numbers.
 */
package app.valuation

import com.google.gson.annotations.SerializedName

/**
 * Gson builds the untyped states entries as maps, lists, strings, doubles or booleans.
 */
data class Cat(
    @SerializedName("cat_entrance_duration_year")
    val catEntranceDurationYear: String?,
    @SerializedName("cat_geoaddr")
    val catGeoaddr: String?,
    @SerializedName("cat_geoaddr_eng")
    val catGeoaddrEng: String?,
    @SerializedName("cat_geox")
    val catGeox: String?,
    @SerializedName("cat_geoy")
    val catGeoy: String?,
    @SerializedName("states")
    val states: List<Any?>?
)
