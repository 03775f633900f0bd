/*
 * Describes one detail image entry that Gson parses and that can travel as a Parcelable, using the
 * same Main and Thumbnail types as CoverPic.
 */
package app.listing3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import app.model3.YoutubeVideo2
import kotlinx.parcelize.Parcelize

/**
 * Unlike isPdf, the isFloorPlan and isLayout flags arrive as Int rather than Boolean. youtubeVideo
 * is null whenever the JSON has no YoutubeVideo value.
 */
@Parcelize
data class DetailPic(
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: Main,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail,
    @SerializedName("alt")
    val alt: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("YoutubeVideo")
    val youtubeVideo: YoutubeVideo2?,
    @SerializedName("isFloorPlan")
    val isFloorPlan: Int,
    @SerializedName("isLayout")
    val isLayout: Int
) : Parcelable
