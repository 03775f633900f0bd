/*
 * Holds one video entry read from JSON, with keys mapped by @SerializedName. The short-video flag
 * stays a String, and showHtml is typed Any? to accept any JSON value.
 */
package com.torsavio.hse28_2.property.model.Property

import com.google.gson.annotations.SerializedName

data class YoutubeVideo(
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
    @SerializedName("is_youtube_short")
    val isYoutubeShort: String
)
