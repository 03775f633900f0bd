/*
 * Gson decodes one picture entry, with main and thumbnail variants and an optional video, and
 * Parcelize makes it Parcelable.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only youtubeVideo is nullable here.
 */
@Parcelize
data class Pic2(
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: PhotoInfo,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail,
    @SerializedName("alt")
    val alt: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("YoutubeVideo")
    val youtubeVideo: YoutubeVideo2?
) :

    Parcelable
