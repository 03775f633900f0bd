/*
 * One article picture with an optional YouTube video and search link, which can be written to and
 * read from a Parcel.
 */
package app.detail2

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

import app.model3.YoutubeVideo2

/**
 * Parcelize writes each constructor property, so PictureInfo, Thumbnail and YoutubeVideo2 must be
 * parcelable types.
 */
@Parcelize
data class DetailPic(
    @SerializedName("isPdf")
    private val isPdf: Boolean,
    @SerializedName("main")
    private val main: PictureInfo,
    @SerializedName("thumbnail")
    private val thumbnail: Thumbnail,
    @SerializedName("YoutubeVideo")
    private val youtubeVideo: YoutubeVideo2?,
    @SerializedName("search_url")
    private val searchUrl: String?
):Parcelable
