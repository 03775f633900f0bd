/*
 * Carries a navigation target that Gson reads from JSON and Android passes between components as a
 * Parcelable. It holds the prompt message, target application and URL, optional sub-applications
 * and other data, and a splash-ads flag. The map-search fields have no serialized name, so Gson
 * matches them by property name.
 */
package app.search

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code from the primary constructor's properties, so every property
 * type, OtherData included, must itself be parcelable.
 */
@Parcelize
data class AppNavigation(
    @SerializedName("other_data")
    val otherData: OtherData?,
    @SerializedName("prompt_msg")
    val promptMsg: String,
    @SerializedName("target_application")
    val targetApplication: String,
    @SerializedName("target_url")
    val targetUrl: String,
    @SerializedName("target_sub_applications")
    val targetSubApplications: List<String>?,

    @SerializedName("is_disable_splash_ads")
    val isDisableSplashAds: Boolean,

    // A map search's target: its area type, district, building or estate ("-1" for none) and zoom.
    val type: String? = null,
    val district: String? = null,
    val buildingName: String? = null,
    val estateName: String? = null,
    val zoom: Float? = null

) : Parcelable
