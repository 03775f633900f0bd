/*
 * Describes one picture, with its caption, URL and pixel width and height, mapped from JSON by
 * Gson and passed between Android components as a Parcelable.
 */
package app.home

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PicContent(
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("height")
    val height: Int?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("width")
    val width: Int?
): Parcelable
