/*
 * Holds a company's display details parsed from JSON by Gson, each field matched to its
 * @SerializedName key, and made Parcelable by @Parcelize so it can travel in a Bundle or Intent.
 */
package com.torsavio.hse28_2.property.model.propertyListItem

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every field is nullable, since a key absent from the JSON is left null; the counter key is the
 * capitalized "Counter".
 */
@Parcelize
data class Company (
    @SerializedName("displayAddress") val displayAddress: String?,
    @SerializedName("displayCompanyLicense") val displayCompanyLicense: String?,
    @SerializedName("displayCompanyLogoUrl") val displayCompanyLogoUrl: String?,
    @SerializedName("displayName") val displayName: String?,
    @SerializedName("displayPhones") val displayPhones: List<DisplayPhone>?,
    @SerializedName("displayTitle") val displayTitle: String?,
    @SerializedName("Counter") val counter: Counter?
) : Parcelable
