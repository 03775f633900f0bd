/*
 * Describes one media entry of a detail record for Gson, pairing a main and a thumbnail image with
 * an optional YouTube or MP4 video.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.property.model.Property.YoutubeVideo

/**
 * The MP4File property is read from the JSON key MP4Video, and both video fields default to null.
 */
data class DetailPic(
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: Main,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail,
    @SerializedName("YoutubeVideo")
    val YoutubeVideo: YoutubeVideo?=null,
    @SerializedName("MP4Video")
    val MP4File: MP4File?=null,
)
