/*
 * Maps one video entry with its id, platform, thumbnail, URL and embed link.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * showHtml is typed Any?, so Gson's object adapter yields a String, Double, List or Map depending
 * on the JSON shape. Callers must check its runtime type before using it.
 */
data class YoutubeVideo2(
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("video_id")
    val videoId: String,
    @SerializedName("video_platform")
    val videoPlatform: String,
    @SerializedName("video_thumbImg_url")
    val videoThumbImgUrl: String,
    @SerializedName("video_url")
    val videoUrl: String,
    @SerializedName("video_youtubeEmbedLink")
    val videoYoutubeEmbedLink: String,
)
