/*
 * Describes an image by URL, description, width and height, read from JSON and parcelable.
 */
package app.card

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Gson leaves absent keys null, so callers must handle missing sizes.
 */
@Parcelize
data class Thumbnail(
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("height")
    val height: Int?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("width")
    val width: Int?
) : Parcelable
