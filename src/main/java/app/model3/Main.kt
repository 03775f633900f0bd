/*
 * Holds one photo's URL, caption and pixel size as parsed from JSON, with width and height as
 * integers.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PhotoInfo(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("height")
    val height: Int,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int
) : Parcelable
