/*
 * Gson reads a video's id, platform, thumbnail URL, page URL and embed link from snake_case keys
 * such as video_thumbImg_url into five Strings.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class YoutubeVideo2(
    @SerializedName("video_id")
    val videoId: String,
    @SerializedName("video_platform")
    val videoPlatform: String,
    @SerializedName("video_thumbImg_url")
    val videoThumbImgUrl: String,
    @SerializedName("video_url")
    val videoUrl: String,
    @SerializedName("video_youtubeEmbedLink")
    val videoYoutubeEmbedLink: String
):Parcelable
