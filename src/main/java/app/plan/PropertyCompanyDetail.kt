/*
 * Carries display fields read by Gson; the key displayName_eng maps to displayNameEng.
 */
package app.plan

import com.google.gson.annotations.SerializedName

/**
 * displayPhones is List<Any>, so each phone entry keeps its raw JSON type.
 */
data class PropertyCompanyDetail(
    @SerializedName("displayAddress")
    var displayAddress: String,
    @SerializedName("displayCompanyLicense")
    var displayCompanyLicense: String,
    @SerializedName("displayCompanyLogoUrl")
    var displayCompanyLogoUrl: String,
    @SerializedName("displayName")
    var displayName: String,
    @SerializedName("displayName_eng")
    var displayNameEng: String,
    @SerializedName("displayPhones")
    var displayPhones: List<Any>,
    @SerializedName("displayTitle")
    var displayTitle: String
)
