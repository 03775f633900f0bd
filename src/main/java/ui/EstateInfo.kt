package ui

import com.google.gson.annotations.SerializedName

/**
 * Only catid is non-null; the other fields may be missing or null in the JSON. Gson can still
 * leave catid null because it bypasses Kotlin's null checks.
 */
data class EstateInfo(
    @SerializedName("catid")
    private val catid: String,
    @SerializedName("catinfo_start")
    private val catinfoStart: String?,
    @SerializedName("catinfo_totalblock")
    private val catinfoTotalblock: String?,
    @SerializedName("catinfo_totalunit")
    private val catinfoTotalunit: String?,
    @SerializedName("catname")
    private val catname: String?,
    @SerializedName("estate_developer")
    private val estateDeveloper: String?,
    @SerializedName("estate_mangementcompany")
    private val estateMangementcompany: String?,
    @SerializedName("estate_school")
    private val estateSchool: String?,
    @SerializedName("grandfather")
    private val grandfather: String?,
    @SerializedName("loc")
    private val loc: String?
)
