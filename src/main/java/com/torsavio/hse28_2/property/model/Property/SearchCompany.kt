/*
 * Carries a company's display details from a search response; because it is Parcelable, it can be
 * passed between Android components in a Bundle or Intent.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * displayPhones is the only nullable field, so callers must handle a null list; the parcelize
 * plugin generates the Parcel code, which requires DisplayPhone to be writable to a Parcel.
 */
@Parcelize
data class SearchCompany(
            @SerializedName("displayAddress")
            val displayAddress: String,
            @SerializedName("displayCompanyLicense")
            val displayCompanyLicense: String,
            @SerializedName("displayCompanyLogoUrl")
            val displayCompanyLogoUrl: String,
            @SerializedName("displayName")
            val displayName: String,
    @SerializedName("displayPhones")
    val displayPhones: List<DisplayPhone>?,
            @SerializedName("displayTitle")
            val displayTitle: String ) : Parcelable
