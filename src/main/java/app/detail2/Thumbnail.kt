/*
 * Gson fills this image record from JSON, and @Parcelize generates its Parcelable code so it can
 * be put in a Bundle or Intent.
 */
package app.detail2

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class Thumbnail(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("height")
    val height: Int,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int
) : Parcelable
