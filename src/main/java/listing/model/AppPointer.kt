/*
 * Gson reads a JSON object into these fields by their @SerializedName keys; every field is
 * nullable, so callers must handle absent keys.
 */
package listing.model

import com.google.gson.annotations.SerializedName

data class AppPointer(
    @SerializedName("is_disable_splash_ads")
    val isDisableSplashAds: Boolean?,
    @SerializedName("other_data")
    val otherData: List<Any>?,
    @SerializedName("prompt_msg")
    val promptMsg: String?,
    @SerializedName("target_application")
    val targetApplication: String?,
    @SerializedName("target_sub_applications")
    val targetSubApplications: List<String>?,
    @SerializedName("target_url")
    val targetUrl: String?
)
