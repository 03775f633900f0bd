/*
 * Describes a picture's main image by url and description, with height and width left null when
 * the JSON omits them.
 */
package app.card

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Main(
    @SerializedName("desc") val desc: String?,
    @SerializedName("height") val height: Int?,
    @SerializedName("url") val url: String?,
    @SerializedName("width") val width: Int?,
) : Parcelable
