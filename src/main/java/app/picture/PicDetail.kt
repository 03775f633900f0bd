/*
 * Parcelable Gson model of one picture entry, with flags for floor plan, MP4, PDF or VR media, a
 * Main image, a Thumbnail, a VideoInfo and original-download fields.
 */
package app.picture

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * position and isSpecialFloorPlanFirst have no SerializedName, so Gson matches them by property
 * name, and both are var so they can be set after parsing.
 */
@Parcelize
data class PicDetail2(
    @SerializedName("isFloorPlan")
    val isFloorPlan: Boolean?,
    @SerializedName("isMP4")
    val isMP4: Boolean?,
    @SerializedName("isPdf")
    val isPdf: Boolean?,
    @SerializedName("isVr")
    val isVr: Boolean?,
    @SerializedName("main")
    val main: Main?,
    @SerializedName("mp4LinkUrl")
    val mp4LinkUrl: String?,
    @SerializedName("pdfLinkUrl")
    val pdfLinkUrl: String?,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail?,
    @SerializedName("vrLinkUrl")
    val vrLinkUrl: String?,
    @SerializedName("YoutubeVideo")
    val youtubeVideo: VideoInfo?,
    var position: Int?,
    @SerializedName("can_download_original_pic")
    val canDownloadOriginalPic: Boolean?,
    @SerializedName("download_original_pic_url")
    val originalPicUrl: String?,
    var isSpecialFloorPlanFirst: Boolean,
) : Parcelable {
    /**
     * Alias that returns isMP4 unchanged.
     */
    val isMp4: Boolean? get() = isMP4
}
