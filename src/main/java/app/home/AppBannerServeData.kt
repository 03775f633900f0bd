/*
 * Carries banner sizes, a click target, HTML and display flags decoded by Gson from the named JSON
 * keys, and is written to Parcels by @Parcelize.
 */
package app.home

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class AppBannerServeData(
    @SerializedName("bannerFixedWidth")
    private val bannerFixedWidth: String,
    @SerializedName("bannerHeight")
    private val bannerHeight: String,
    @SerializedName("bannerWidth")
    private val bannerWidth: String,
    @SerializedName("clickUrl")
    private val clickUrl: String,
    @SerializedName("hasAds")
    private val hasAds: Boolean,
    @SerializedName("isApp")
    private val isApp: Boolean,
    @SerializedName("isMobile")
    private val isMobile: Boolean,
    @SerializedName("isMobileFullSize")
    private val isMobileFullSize: Boolean,
    @SerializedName("showHtml")
    private val showHtml: String
) : Parcelable
