/*
 * Describes one listing picture as Gson reads it from JSON, each field bound to its key by
 * @SerializedName, and as Parcelable so it can be passed in an Intent or Bundle.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
data class Pic(
    @SerializedName("detail_main")
    val detailMain: DetailMain,
    @SerializedName("detail_thumbnail")
    val detailThumbnail: SearchThumbnail,
    @SerializedName("displayDesc")
    val displayDesc: String,
    @SerializedName("search_main")
    val searchMain: SearchMain,
    @SerializedName("search_thumbnail")
    val searchThumbnail: SearchThumbnail,
    @SerializedName("isFloorPlan")
    val isFloorPlan: Boolean,
    @SerializedName("isVr")
    val isVr: Int,
    @SerializedName("YoutubeVideo")
    val YoutubeVideo: @RawValue YoutubeVideo? = null,
    @SerializedName("vrLinkUrl")
    val vrLinkUrl: String,
    @SerializedName("is_youtube_short")
    val isYoutubeShort: String
): Parcelable
