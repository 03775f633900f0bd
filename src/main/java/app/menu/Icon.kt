package app.menu

import com.google.gson.annotations.SerializedName

/**
 * Not Parcelable; both platform keys are optional and default to null.
 */
data class Icon(
    @SerializedName("android")
    val android: String? = null,
    @SerializedName("ios")
    val ios: String? = null
)
