/*
 * Parcelable Gson model of a picture's main image, holding a description, a URL and a nullable
 * pixel width and height.
 */
package app.picture

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class Main(
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("height")
    val height: Int?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("width")
    val width: Int?
) : Parcelable {
    /**
     * Alias that returns desc unchanged.
     */
    val description: String? get() = desc
}
