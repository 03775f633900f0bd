package app.picture

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The video of a picture entry (PicDetail2.youtubeVideo): YouTube or Bilibili; the flags are 1 when set. */
@Parcelize
data class VideoInfo(
    @SerializedName("video_id") val videoId: String?,
    @SerializedName("youtube_id") val youtubeId: String?,
    @SerializedName("youtube_url") val youtubeUrl: String?,
    @SerializedName("video_url") val url: String?,
    @SerializedName("video_platform") val platform: String?,
    @SerializedName("bilibili_url") val bilibiliUrl: String?,
    @SerializedName("is_youtube_short") val isYoutubeShort: Int?,
    @SerializedName("short_flag") val shortFlag: Int?,
    @SerializedName("display_flag") val displayFlag: Int?,
    @SerializedName("video_mode") val videoMode: Int?,
    @SerializedName("orientation") val orientation: Int?,
) : Parcelable
