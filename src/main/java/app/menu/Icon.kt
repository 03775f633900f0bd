package app.menu

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelable (MenuFieldsItem carries it); both platform keys are optional and default to null.
 */
@Parcelize
data class Icon2(
    @SerializedName("android")
    val android: String? = null,
    @SerializedName("ios")
    val ios: String? = null
) : Parcelable
