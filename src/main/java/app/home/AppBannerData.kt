/*
 * Gson fills this banner payload from the annotated JSON keys, and @Parcelize lets it pass through
 * Parcels and Bundles.
 */
package app.home

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class AppBannerData(
    @SerializedName("AppBannerServeData")
    val appBannerServeData: AppBannerServeData?,
    @SerializedName("hasAds")
    val hasAds: Boolean,
    @SerializedName("html")
    val html: String
) : Parcelable
