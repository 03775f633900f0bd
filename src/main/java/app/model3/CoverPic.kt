/*
 * Gson maps a cover entry's JSON into its alt text, id and isPdf flag, plus a nested PhotoInfo
 * (main) and Thumbnail (thumbnail).
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class CoverPic2(
    @SerializedName("alt")
    val alt: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: PhotoInfo,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail
):Parcelable
