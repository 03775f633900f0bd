/*
 * Holds a redirect target decoded from JSON by Gson. Parcelize generates the Parcel code, so
 * instances can be passed between Android components.
 */
package estate.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * otherData is marked RawValue, so Parcelize writes its elements with Parcel's generic value
 * writing instead of typed code.
 */
@Parcelize
data class AppPointer(
    @SerializedName("is_disable_splash_ads")
    val isDisableSplashAds: Boolean,
    @SerializedName("other_data")
    val otherData: @RawValue List<Any?>?,
    @SerializedName("prompt_msg")
    val promptMsg: String,
    @SerializedName("target_application")
    val targetApplication: String,
    @SerializedName("target_sub_applications")
    val targetSubApplications: List<String>,
    @SerializedName("target_url")
    val targetUrl: String
): Parcelable
