/*
 * Carries a company's display details, which Gson reads from JSON and which can be passed between
 * Android components as a Parcelable.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The counter field maps from the capitalized JSON key Counter, unlike the camelCase keys of the
 * other fields; all fields are nullable.
 */
@Parcelize
data class DetailCompany(
    @SerializedName("displayAddress")
    val displayAddress: String?,
    @SerializedName("displayCompanyLicense")
    val displayCompanyLicense: String?,
    @SerializedName("displayCompanyLogoUrl")
    val displayCompanyLogoUrl: String?,
    @SerializedName("displayName")
    val displayName: String?,
    @SerializedName("displayPhones")
    val displayPhones: List<DisplayPhone>?,
    @SerializedName("displayTitle")
    val displayTitle: String?,
    @SerializedName("Counter")
    val counter: Counter?
): Parcelable
