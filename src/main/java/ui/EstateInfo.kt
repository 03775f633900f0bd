/*
 * Gson maps estate details from JSON; catid is the only non-null field, and every other field is
 * nullable, so a missing key leaves it null.
 */
package ui

import com.google.gson.annotations.SerializedName

/**
 * Property names follow the JSON spelling, including estateMangementcompany for
 * estate_mangementcompany.
 */
data class EstateInfo(
    @SerializedName("catid")
    val catid: String,
    @SerializedName("catinfo_start")
    val catinfoStart: String?,
    @SerializedName("catinfo_totalblock")
    val catinfoTotalblock: String?,
    @SerializedName("catinfo_totalunit")
    val catinfoTotalunit: String?,
    @SerializedName("catname")
    val catname: String?,
    @SerializedName("estate_developer")
    val estateDeveloper: String?,
    @SerializedName("estate_mangementcompany")
    val estateMangementcompany: String?,
    @SerializedName("estate_school")
    val estateSchool: String?,
    @SerializedName("grandfather")
    val grandfather: String?,
    @SerializedName("loc")
    val loc: String?
)
