/*
 * Describes one image by URL, description text, width and height, read from JSON by Gson and made
 * Parcelable through @Parcelize.
 */
package app.listing3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Thumbnail(

        @SerializedName("desc") val desc: String,
        @SerializedName("height") val height: Int,
        @SerializedName("url") val url: String,
        @SerializedName("width") val width: Int
): Parcelable
