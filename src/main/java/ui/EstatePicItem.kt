package ui

import com.google.gson.annotations.SerializedName

/**
 * One picture or video of an estate's picture set: the picture (a video's still), its caption, and
 * for a video its link and the high-definition file.
 */
data class EstatePicItem(
    @SerializedName("url")
    val url: String,
    @SerializedName("caption")
    val caption: String?,
    @SerializedName("video_url")
    val videoUrl: String?,
    @SerializedName("mp4_hd")
    val mp4Hd: String?
)
